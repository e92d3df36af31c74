package com.drabetro.model;

import org.json.JSONObject;

/**
 * One picture of a picture set and its caption.
 */
public class GroupPicSingle {
	private String image;
	private String note;
	private String localImagePath = "";

	/**
	 * imagePath is the folder of an unpacked offline set ("" for the server's): a picture named
	 * relative to it ("image/1.jpg" or "offline://image/1.jpg") is read from that folder.
	 */
	public GroupPicSingle(JSONObject json, String imagePath) {
		image = json.optString("image");
		note = json.optString("note");
		if (isOfflineName(imagePath, image)) {
			localImagePath = imagePath + "/" + image.replace("offline://", "");
			image = "file://" + localImagePath;
		}
	}

	/** True for a non-web image name inside an offline folder. */
	static boolean isOfflineName(String imagePath, String name) {
		return imagePath != null && imagePath.length() > 0 && name.length() > 0 && !"offline".equals(name)
				&& !name.contains("http");
	}

	public String getImage() {
		return image;
	}

	public String getNote() {
		return note;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}
}
