/*
 * Holds an article page. It is either parsed from JSON or rebuilt field by field from the
 * articleList cache by ArticleDBHelper. The JSON constructor requires a content key, fills the
 * rest with opt getters, and rewrites an offline thumb into a path under the image folder. The
 * setters serve the cache read.
 */
package com.drabetro.model;

import org.json.JSONObject;

import com.drabetro.exception.DataInvalidException;

/**
 * An article page (table articleList). content is the HTML body.
 */
public class Article {
	private int contentid;
	private int topicid;
	private int comments;
	/**
	 * Comes only from JSON, with no setter, and ArticleDBHelper doesn't store it, so a cached
	 * article reads 0.
	 */
	private int allowcomment;
	private String title = "";
	private String description = "";
	private String thumb = "";
	private String shareurl = "";
	private String content = "";
	private String localImagePath = "";

	/**
	 * Used by the cache read, which fills fields through the setters, and unset strings stay "".
	 */
	public Article() {
	}

	/**
	 * imagePath is the folder holding the article's images ("" when read from the server). Data
	 * without a content is invalid.
	 */
	public Article(JSONObject json, String imagePath) throws DataInvalidException {
		// has() only checks that the key is present, so a content that is present but null still
		// passes.
		if (!json.has("content")) {
			throw new DataInvalidException("article without content");
		}
		contentid = json.optInt("contentid");
		topicid = json.optInt("topicid");
		comments = json.optInt("comments");
		allowcomment = json.optInt("allowcomment");
		title = json.optString("title");
		description = json.optString("description");
		thumb = json.optString("thumb");
		shareurl = json.optString("shareurl");
		content = json.optString("content");
		localImagePath = imagePath;
		// An offline thumb is named relative to the folder.
		if (GroupPicSingle.isOfflineName(imagePath, thumb)) {
			thumb = imagePath + "/" + thumb.replace("offline://", "");
		}
	}

	public int getContentid() {
		return contentid;
	}

	public void setContentid(int contentid) {
		this.contentid = contentid;
	}

	public int getTopicid() {
		return topicid;
	}

	public void setTopicid(int topicid) {
		this.topicid = topicid;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getAllowcomment() {
		return allowcomment;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}
}
