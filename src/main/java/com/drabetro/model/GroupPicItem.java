/*
 * Parses a picture set page from JSON coming either from the server or from an unpacked offline
 * set. The images array is required and read first, so invalid data fails before any other field
 * is set. Each entry becomes a GroupPicSingle that resolves its own offline path against the same
 * folder, and the cover thumb goes through the same GroupPicSingle.isOfflineName test, so pictures
 * and cover follow one rule.
 */
package com.drabetro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drabetro.exception.DataInvalidException;

/**
 * A picture set page: its fields and its pictures ("images").
 */
public class GroupPicItem {
	private int topicid;
	private int comments;
	private int allowcomment;
	private String title = "";
	private String description = "";
	private String thumb = "";
	private String shareurl = "";
	private String localImagePath = "";
	private List<GroupPicSingle> images = new ArrayList<GroupPicSingle>();

	/**
	 * imagePath is the folder holding the pictures of an offline set ("" when read from the
	 * server). Data without an images array is invalid.
	 */
	public GroupPicItem(JSONObject json, String imagePath) throws DataInvalidException {
		JSONArray array = json.optJSONArray("images");
		if (array == null) {
			throw new DataInvalidException("picture set without images");
		}
		// Entries that are not objects are skipped; an empty array is accepted and gives a set
		// with no pictures.
		for (int i = 0, len = array.length(); i < len; i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				images.add(new GroupPicSingle(item, imagePath));
			}
		}
		topicid = json.optInt("topicid");
		comments = json.optInt("comments");
		allowcomment = json.optInt("allowcomment");
		title = json.optString("title");
		description = json.optString("description");
		thumb = json.optString("thumb");
		shareurl = json.optString("shareurl");
		localImagePath = imagePath;
		// An offline thumb is named relative to the folder.
		if (GroupPicSingle.isOfflineName(imagePath, thumb)) {
			thumb = imagePath + "/" + thumb.replace("offline://", "");
		}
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

	public String getLocalImagePath() {
		return localImagePath;
	}

	public List<GroupPicSingle> getImages() {
		return images;
	}
}
