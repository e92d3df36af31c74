/*
 * Holds one slide, read from JSON or filled by the setters. The column id is not in the slide's
 * JSON and is passed in by the caller, as SlidePicArray does for every slide it reads.
 */
package com.drabetro.model;

import org.json.JSONObject;

/**
 * A slide of a column's gallery (table slideList); it carries its column.
 */
public class SlidePic {
	private int catid;
	private int contentid;
	private int modelid;
	private String title = "";
	private String thumb = "";

	public SlidePic() {
	}

	public SlidePic(JSONObject json, int catid) {
		// Taken from the argument, so every slide of one array carries the same column even though
		// the item JSON has no catid.
		this.catid = catid;
		contentid = json.optInt("contentid");
		modelid = json.optInt("modelid");
		title = json.optString("title");
		thumb = json.optString("thumb");
	}

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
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
}
