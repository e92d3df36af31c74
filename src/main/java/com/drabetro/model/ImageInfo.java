/*
 * Pairs an image URL with the local file it was saved to; both default to empty strings, and the
 * class is Serializable so the pair can be passed whole.
 */
package com.drabetro.model;

import java.io.Serializable;

/**
 * A downloaded image: the url it came from and the file it was saved to ("" for none).
 */
public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String localPath = "";
	private String imageUrl = "";

	public ImageInfo() {
	}

	public ImageInfo(String localPath, String imageUrl) {
		this.localPath = localPath;
		this.imageUrl = imageUrl;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
