/*
 * Serializable holder of the text-size choice. Set both fields together so the size and the list
 * row agree, for example 16 with row 2.
 */
package com.drabetro.model;

import java.io.Serializable;

/**
 * The article text size: textSize in points (12, 14, 16) and its row in the setting list
 * (0 small, 1 medium, 2 big). Medium until the user picks one.
 */
public class AppSettingConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private int textSize = 14;
	private int textSizePositon = 1;

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextSizePositon() {
		return textSizePositon;
	}

	public void setTextSizePositon(int textSizePositon) {
		this.textSizePositon = textSizePositon;
	}
}
