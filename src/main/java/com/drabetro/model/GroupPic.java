/*
 * Reads one picture set tile from JSON and stamps it with the refresh time of the request it came
 * in, a value the JSON itself does not carry.
 */
package com.drabetro.model;

import org.json.JSONObject;

/**
 * A picture set in the waterfall list; width and height are the thumb's size in pixels.
 */
public class GroupPic {
	private int contentid;
	private String title;
	private String thumb;
	private int width;
	private int height;
	private String lastRefreshTime;

	public GroupPic(JSONObject json, String lastRefreshTime) {
		contentid = json.optInt("contentid");
		title = json.optString("title");
		thumb = json.optString("thumb");
		// Missing sizes read as 0, and the pair is kept as sent, not scaled.
		width = json.optInt("width");
		height = json.optInt("height");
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

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getLastRefreshTime() {
		return lastRefreshTime;
	}
}
