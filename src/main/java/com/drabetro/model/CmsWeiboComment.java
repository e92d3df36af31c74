/*
 * Reads one comment's id, text, time and author from JSON; a missing user object is parsed from an
 * empty one, so getUser never returns null.
 */
package com.drabetro.model;

import org.json.JSONObject;

/**
 * A comment under a weibo post.
 */
public class CmsWeiboComment {
	private String id;
	private String text;
	private String time;
	private WeiboUser user;

	public CmsWeiboComment(JSONObject json) {
		id = json.optString("id");
		text = json.optString("text");
		time = json.optString("time");
		JSONObject userJson = json.optJSONObject("user");
		user = new WeiboUser(userJson == null ? new JSONObject() : userJson);
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getTime() {
		return time;
	}

	public WeiboUser getUser() {
		return user;
	}
}
