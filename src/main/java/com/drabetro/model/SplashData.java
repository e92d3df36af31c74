/*
 * Holds the start-up reply in one Serializable object so it can be kept and read back. The JSON
 * constructor copies each key with the opt getters, and the no-argument constructor gives the
 * blank state through the field initialisers; both leave every getter non-null. The menus stay raw
 * JSON text for whoever shows them to parse.
 */
package com.drabetro.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * What the server sends at start-up: the splash image, the bottom menus (a JSON array text), the
 * home title, switches (1/0), the app version and the versions of the column, square and weather
 * data. A blank one (nothing stored yet) has no menus, an empty title and no app version.
 */
public class SplashData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String image = "";
	/**
	 * "[]" instead of "", so a blank instance still parses as an empty JSON array.
	 */
	private String menuArray = "[]";
	/**
	 * Headline is Serializable too; without that, serialising a SplashData would fail on this
	 * field.
	 */
	private Headline headline = new Headline("");
	private String thumb_align = "";
	private int weiboEnabled;
	private String weiboPlatform = "";
	private int isCommentLogin;
	private int isOpen;
	private String app_version = "";
	private String app_version_des = "";
	private String app_version_url = "";
	private int category_version;
	private int square_version;
	private int weather_version;

	public SplashData() {
	}

	public SplashData(JSONObject json) {
		image = json.optString("image");
		// The default covers only a missing key, and a present but empty menuArray stays "". If
		// menuArray arrives as a real JSON array, optString returns its text, so both forms end up
		// as a string.
		menuArray = json.optString("menuArray", "[]");
		JSONObject headlineJson = json.optJSONObject("headline");
		// A missing headline object gives a Headline with empty text, never a null Headline.
		headline = new Headline(headlineJson == null ? "" : headlineJson.optString("text"));
		thumb_align = json.optString("thumb_align");
		weiboEnabled = json.optInt("weiboEnabled");
		weiboPlatform = json.optString("weiboPlatform");
		isCommentLogin = json.optInt("isCommentLogin");
		isOpen = json.optInt("isOpen");
		app_version = json.optString("app_version");
		app_version_des = json.optString("app_version_des");
		app_version_url = json.optString("app_version_url");
		category_version = json.optInt("category_version");
		square_version = json.optInt("square_version");
		weather_version = json.optInt("weather_version");
	}

	public String getImage() {
		return image;
	}

	public String getMenuArray() {
		return menuArray;
	}

	public Headline getHeadline() {
		return headline;
	}

	public String getThumb_align() {
		return thumb_align;
	}

	public int getWeiboEnabled() {
		return weiboEnabled;
	}

	public String getWeiboPlatform() {
		return weiboPlatform;
	}

	public int getIsCommentLogin() {
		return isCommentLogin;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public String getApp_version() {
		return app_version;
	}

	public String getApp_version_des() {
		return app_version_des;
	}

	public String getApp_version_url() {
		return app_version_url;
	}

	public int getCategory_version() {
		return category_version;
	}

	public int getSquare_version() {
		return square_version;
	}

	public int getWeather_version() {
		return weather_version;
	}

	/**
	 * The home page title ("headline": {"text": ...}).
	 */
	public static class Headline implements Serializable {
		private static final long serialVersionUID = 1L;

		private String text;

		public Headline(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}
}
