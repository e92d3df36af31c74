/*
 * Reads a reader comment's id, anonymity flag, support count, nickname, text and date from JSON;
 * each missing field becomes 0 or an empty string, so no getter returns null.
 */
package com.drabetro.model;

import org.json.JSONObject;

/**
 * A reader's comment on a topic. anonymous is 1 when the name is hidden.
 */
public class Comment extends DrabetroItem {
	private int commentid;
	private int anonymous;
	private int supports;
	private String nickname;
	private String content;
	private String date;

	public Comment(JSONObject json) {
		commentid = json.optInt("commentid");
		// Kept as an int; a missing key reads as 0, so the comment counts as named.
		anonymous = json.optInt("anonymous");
		supports = json.optInt("supports");
		nickname = json.optString("nickname");
		content = json.optString("content");
		date = json.optString("date");
	}

	public int getCommentid() {
		return commentid;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public int getSupports() {
		return supports;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}
}
