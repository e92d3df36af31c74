/*
 * Holds a news list row, built from a JSON item plus the refresh time of its request, or built
 * empty by the no-argument constructor and filled by the setters. Favdata extends it and keeps its
 * content id in the contentid field here.
 */
package com.drabetro.model;

import org.json.JSONObject;

/**
 * A row of a news list (table newsList). modelid: 1 article, 2 picture set, 3 Q&A, 4 video,
 * 7 activity, 8 vote, 9 survey, 10 special.
 */
public class News extends DrabetroItem {
	private int contentid;
	private int modelid;
	private int comments;
	/**
	 * Strings start empty, so a News built by hand returns no null from its getters unless a
	 * setter passes one.
	 */
	private String title = "";
	private String thumb = "";
	private String description = "";
	private String lastFreshTime = "";

	public News() {
	}

	/**
	 * lastRefreshTime is the time of the request that brought the item.
	 */
	public News(JSONObject json, String lastRefreshTime) {
		contentid = json.optInt("contentid");
		modelid = json.optInt("modelid");
		comments = json.optInt("comments");
		title = json.optString("title");
		thumb = json.optString("thumb");
		description = json.optString("description");
		// The time comes from the caller, not the JSON, so items of one request can share a time
		// given once.
		lastFreshTime = lastRefreshTime;
	}

	public int getContentid() {
		return contentid;
	}

	public void setContentid(int contentid) {
		this.contentid = contentid;
	}

	public int getModelid() {
		return modelid;
	}

	public void setModelid(int modelid) {
		this.modelid = modelid;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLastFreshTime() {
		return lastFreshTime;
	}

	public void setLastFreshTime(String lastFreshTime) {
		this.lastFreshTime = lastFreshTime;
	}
}
