/*
 * Holds one activity page built from a JSON object, read-only after construction. The JSON
 * constructor fills every field with the opt getters, so missing keys give 0 or "" instead of
 * throwing. isHasLatOrLng relies on that 0 default to tell whether a location was given.
 */
package com.drabetro.model;

import org.json.JSONObject;

/**
 * An activity page. Times are seconds since 1970; total is the number signed up.
 */
public class ActionContent {
	private int contentid;
	private int topicid;
	private int total;
	private String title = "";
	private String thumb = "";
	private String description = "";
	private String address = "";
	private long starttime;
	private long signstart;
	private long signend;
	private double point_lat;
	private double point_lng;

	/**
	 * The no-arg form keeps the "" strings and zero numbers.
	 */
	public ActionContent() {
	}

	public ActionContent(JSONObject json) {
		contentid = json.optInt("contentid");
		topicid = json.optInt("topicid");
		total = json.optInt("total");
		title = json.optString("title");
		thumb = json.optString("thumb");
		description = json.optString("description");
		address = json.optString("address");
		starttime = json.optLong("starttime");
		signstart = json.optLong("signstart");
		signend = json.optLong("signend");
		// A default of 0 makes a missing coordinate read as unset in isHasLatOrLng.
		point_lat = json.optDouble("point_lat", 0);
		point_lng = json.optDouble("point_lng", 0);
	}

	public int getContentid() {
		return contentid;
	}

	public int getTopicid() {
		return topicid;
	}

	public int getTotal() {
		return total;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}

	public String getDescription() {
		return description;
	}

	public String getAddress() {
		return address;
	}

	public long getStarttime() {
		return starttime;
	}

	public long getSignstart() {
		return signstart;
	}

	public long getSignend() {
		return signend;
	}

	public double getPoint_lat() {
		return point_lat;
	}

	public double getPoint_lng() {
		return point_lng;
	}

	/** The place has coordinates when either of them is set. */
	public boolean isHasLatOrLng() {
		// Only both values being exactly 0 counts as no location. For example, (0, 113.2) still
		// returns true.
		return point_lat != 0 || point_lng != 0;
	}
}
