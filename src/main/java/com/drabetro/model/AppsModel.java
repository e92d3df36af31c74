/*
 * Read-only app square entry parsed from JSON, where missing keys become empty strings through
 * optString.
 */
package com.drabetro.model;

import org.json.JSONObject;

/**
 * An entry of the app square: its name, icon and "app:..." url.
 */
public class AppsModel {
	private String name;
	private String iconurl;
	private String url;

	public AppsModel(JSONObject json) {
		name = json.optString("name");
		iconurl = json.optString("iconurl");
		url = json.optString("url");
	}

	public String getName() {
		return name;
	}

	public String getIconurl() {
		return iconurl;
	}

	public String getUrl() {
		return url;
	}
}
