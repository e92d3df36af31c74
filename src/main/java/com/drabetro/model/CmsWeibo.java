/*
 * Builds a weibo post from JSON: the scalar fields, the image URLs, the author and, recursively,
 * the post it reposts. Missing fields fall back to the org.json defaults of empty strings and zero
 * counts, so only getSource can return null.
 */
package com.drabetro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A weibo post. source is the reposted post, or null; weiboImages holds image URLs.
 */
public class CmsWeibo extends DrabetroItem {
	private String id;
	private String text;
	private String from;
	private int reposts;
	private int comments;
	private String videoThumb;
	private String videoUrl;
	private List<String> weiboImages = new ArrayList<String>();
	private WeiboUser user;
	private CmsWeibo source;

	public CmsWeibo(JSONObject json) {
		id = json.optString("id");
		text = json.optString("text");
		from = json.optString("from");
		reposts = json.optInt("reposts");
		comments = json.optInt("comments");
		videoThumb = json.optString("videoThumb");
		videoUrl = json.optString("videoUrl");
		// Entries are read with optString, so a missing array gives an empty list and a non-string
		// entry is kept as its text.
		JSONArray images = json.optJSONArray("weiboImages");
		if (images != null) {
			for (int i = 0, len = images.length(); i < len; i++) {
				weiboImages.add(images.optString(i));
			}
		}
		JSONObject userJson = json.optJSONObject("user");
		// A missing user is parsed from an empty JSONObject, so getUser never returns null.
		user = new WeiboUser(userJson == null ? new JSONObject() : userJson);
		JSONObject sourceJson = json.optJSONObject("source");
		if (sourceJson != null) {
			// Parsing recurses once per nesting level, so a repost of a repost becomes a chain of
			// source objects as deep as the JSON.
			source = new CmsWeibo(sourceJson);
		}
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getFrom() {
		return from;
	}

	public int getReposts() {
		return reposts;
	}

	public int getComments() {
		return comments;
	}

	public String getVideoThumb() {
		return videoThumb;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public List<String> getWeiboImages() {
		return weiboImages;
	}

	public WeiboUser getUser() {
		return user;
	}

	public CmsWeibo getSource() {
		return source;
	}
}
