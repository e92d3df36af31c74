/*
 * Extends News with the favourite's own row id, a local image path and a time. The content id has
 * no field of its own here and is read and written through the contentid of News, so both
 * spellings always agree.
 */
package com.drabetro.model;

/**
 * A favourite (table favList). It is a News so the favourites list can hand it out as one; its
 * content id is spelt getContentId/setContentId.
 */
public class Favdata extends News {
	private int id;
	private String localImagePath = "";
	private String time = "";

	public Favdata() {
	}

	/** The favList row id. */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getContentId() {
		return getContentid();
	}

	public void setContentId(int contentId) {
		setContentid(contentId);
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
