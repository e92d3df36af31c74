/*
 * Plain holder tying an offline news item to its column, the zip it came from and the paths where
 * it was unpacked. Every field is set through a setter, and the strings start empty instead of
 * null.
 */
package com.drabetro.model;

/**
 * A news item unpacked from an offline zip (table offlineList): contentFilePath is its JSON file,
 * imagePath the folder holding its image/ folder.
 */
public class OfflineDataInfo {
	private int catid;
	private String catName = "";
	private int contentid;
	private String zipPath = "";
	/**
	 * Empty until set; an empty folder given to GroupPicSingle makes it keep every picture name
	 * unchanged.
	 */
	private String imagePath = "";
	private String contentFilePath = "";

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public int getContentid() {
		return contentid;
	}

	public void setContentid(int contentid) {
		this.contentid = contentid;
	}

	public String getZipPath() {
		return zipPath;
	}

	public void setZipPath(String zipPath) {
		this.zipPath = zipPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getContentFilePath() {
		return contentFilePath;
	}

	public void setContentFilePath(String contentFilePath) {
		this.contentFilePath = contentFilePath;
	}
}
