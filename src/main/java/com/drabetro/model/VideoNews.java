/*
 * Reads a video's id, title, thumb, description and video URL from JSON and stamps it with the
 * caller's refresh time; there are no setters, so the object stays as built.
 */
package com.drabetro.model;

import org.json.JSONObject;

/**
 * A video in the video list; the same object serves the video page.
 */
public class VideoNews extends DrabetroItem {
	private int contentid;
	private String title;
	private String thumb;
	private String description;
	private String videourl;
	private String lastRefreshTime;

	public VideoNews(JSONObject json, String lastRefreshTime) {
		contentid = json.optInt("contentid");
		title = json.optString("title");
		thumb = json.optString("thumb");
		description = json.optString("description");
		// When the reply has no URL, it reads as an empty string, not null.
		videourl = json.optString("videourl");
		this.lastRefreshTime = lastRefreshTime;
	}

	public int getContentid() {
		return contentid;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}

	public String getDescription() {
		return description;
	}

	public String getVideourl() {
		return videourl;
	}

	public String getLastRefreshTime() {
		return lastRefreshTime;
	}
}
