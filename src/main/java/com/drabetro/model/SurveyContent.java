/*
 * Reads a survey page from JSON: the times, a count, the title, the description and the list of
 * fields, each parsed by ActionSignUpField. Unlike VoteContent, a missing field array is not an
 * error and leaves an empty list.
 */
package com.drabetro.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A survey page: its fields to fill in ("actionSignUpField"). Times are seconds since 1970.
 */
public class SurveyContent {
	private long starttime;
	private long endtime;
	private int total;
	private String title = "";
	private String description = "";
	private ArrayList<ActionSignUpField> actionSignUpField = new ArrayList<ActionSignUpField>();

	public SurveyContent() {
	}

	public SurveyContent(JSONObject json) {
		// optLong keeps the second counts as long; missing times read as 0.
		starttime = json.optLong("starttime");
		endtime = json.optLong("endtime");
		total = json.optInt("total");
		title = json.optString("title");
		description = json.optString("description");
		JSONArray array = json.optJSONArray("actionSignUpField");
		if (array != null) {
			for (int i = 0, len = array.length(); i < len; i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					actionSignUpField.add(new ActionSignUpField(item));
				}
			}
		}
	}

	public long getStarttime() {
		return starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public int getTotal() {
		return total;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers show in this object.
	 */
	public ArrayList<ActionSignUpField> getActionSignUpField() {
		return actionSignUpField;
	}
}
