/*
 * Reads a vote page from JSON. The options array is checked first, so data without it throws
 * before anything else is set, while an empty array is accepted; each entry becomes a VoteOption.
 */
package com.drabetro.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drabetro.exception.DataInvalidException;

/**
 * A vote page. Times are seconds since 1970 (endtime 0: no end); maxoptions 0 allows any number
 * of choices; total is the number of voters.
 */
public class VoteContent {
	private long starttime;
	private long endtime;
	private int total;
	private int maxoptions;
	private String title = "";
	private String description = "";
	private ArrayList<VoteOption> options = new ArrayList<VoteOption>();

	public VoteContent() {
	}

	/** Data without an options array is invalid. */
	public VoteContent(JSONObject json) throws DataInvalidException {
		JSONArray array = json.optJSONArray("options");
		if (array == null) {
			throw new DataInvalidException("vote without options");
		}
		for (int i = 0, len = array.length(); i < len; i++) {
			JSONObject item = array.optJSONObject(i);
			// Entries that are not objects are dropped, so getOptions may hold fewer options than
			// the array's length.
			if (item != null) {
				options.add(new VoteOption(item));
			}
		}
		starttime = json.optLong("starttime");
		endtime = json.optLong("endtime");
		total = json.optInt("total");
		// A missing maxoptions or endtime reads as 0, so the vote takes any number of choices and
		// has no end.
		maxoptions = json.optInt("maxoptions");
		title = json.optString("title");
		description = json.optString("description");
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

	public int getMaxoptions() {
		return maxoptions;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<VoteOption> getOptions() {
		return options;
	}
}
