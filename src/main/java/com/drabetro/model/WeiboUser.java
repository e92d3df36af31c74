/*
 * Holds one account read from JSON with opt calls, so absent text keys become empty strings and
 * absent counts become 0.
 */
package com.drabetro.model;

import org.json.JSONObject;

/**
 * A weibo account: the followed account of the weibo page and the author of each post.
 */
public class WeiboUser {
	private String id;
	private String name;
	private String nickname;
	private String photo;
	private int isvip;
	private int followers;
	private int following;

	public WeiboUser(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		nickname = json.optString("nickname");
		photo = json.optString("photo");
		// isvip is kept as the raw int from the JSON. WeiboData builds this object from an empty
		// JSON object when a page has no user, and every field then holds its default.
		isvip = json.optInt("isvip");
		followers = json.optInt("followers");
		following = json.optInt("following");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public int getIsvip() {
		return isvip;
	}

	public int getFollowers() {
		return followers;
	}

	public int getFollowing() {
		return following;
	}
}
