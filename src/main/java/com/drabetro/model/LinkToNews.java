/*
 * Reads a linked news item from JSON: the usual content fields plus linkto, the page to open, and
 * localImagePath, which here is read from the JSON instead of being built from a folder as in the
 * picture set classes.
 */
package com.drabetro.model;

import org.json.JSONObject;

/**
 * A news item that is a link: linkto is the page shown in the web view.
 */
public class LinkToNews {
	private int contentid;
	private int topicid;
	private int comments;
	private int allowcomment;
	private String title;
	private String description;
	private String thumb;
	private String shareurl;
	private String linkto;
	private String localImagePath;

	public LinkToNews(JSONObject json) {
		// Every field uses the opt getters, so a missing key gives 0 or an empty string and
		// nothing is rejected; a reply with no linkto still builds an object with an empty link.
		contentid = json.optInt("contentid");
		topicid = json.optInt("topicid");
		comments = json.optInt("comments");
		allowcomment = json.optInt("allowcomment");
		title = json.optString("title");
		description = json.optString("description");
		thumb = json.optString("thumb");
		shareurl = json.optString("shareurl");
		linkto = json.optString("linkto");
		localImagePath = json.optString("localImagePath");
	}

	public int getContentid() {
		return contentid;
	}

	public int getTopicid() {
		return topicid;
	}

	public int getComments() {
		return comments;
	}

	public int getAllowcomment() {
		return allowcomment;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getThumb() {
		return thumb;
	}

	public String getShareurl() {
		return shareurl;
	}

	public String getLinkto() {
		return linkto;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}
}
