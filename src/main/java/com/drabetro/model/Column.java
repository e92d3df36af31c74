/*
 * Holds one news column, read from JSON or built empty by the no-argument constructor and filled
 * through the setters.
 */
package com.drabetro.model;

import org.json.JSONObject;

/**
 * A news column (table columnList). isvisiable is 1 when the column is shown.
 */
public class Column {
	private int catid;
	private String catname = "";
	private String ico = "";
	/**
	 * Starts at 1, so a column built with the no-argument constructor counts as shown until a
	 * setter says otherwise.
	 */
	private int isvisiable = 1;

	public Column() {
	}

	public Column(JSONObject json) {
		catid = json.optInt("catid");
		catname = json.optString("catname");
		ico = json.optString("ico");
		// A reply without isvisiable keeps the column visible, while a missing catid falls to 0.
		isvisiable = json.optInt("isvisiable", 1);
	}

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public int getIsvisiable() {
		return isvisiable;
	}

	public void setIsvisiable(int isvisiable) {
		this.isvisiable = isvisiable;
	}
}
