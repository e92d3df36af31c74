/*
 * Describes one bottom-menu tab, built either from JSON or from two given strings.
 */
package com.drabetro.model;

import org.json.JSONObject;

import com.drabetro.exception.DataInvalidException;

/**
 * A tab of the bottom menu. url is "app:news", "app:picture" ... or a web address.
 */
public class AppMenu {
	private String name;
	private String url;

	/** A menu without a name or a url is invalid. */
	public AppMenu(JSONObject json) throws DataInvalidException {
		name = json.optString("name");
		url = json.optString("url");
		// optString gives "" for a missing key, so a missing name or url also fails here.
		if (name.length() == 0 || url.length() == 0) {
			throw new DataInvalidException("menu without name or url");
		}
	}

	/**
	 * Does no check, so empty values pass.
	 */
	public AppMenu(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
