/*
 * Holds one option of a vote read from a JSON object. Missing keys give 0 for the id and the vote
 * count and an empty string for the name, since optInt and optString return those defaults.
 */
package com.drabetro.model;

import org.json.JSONObject;

/**
 * An option of a vote and the votes it has.
 */
public class VoteOption {
	private int optionid;
	private String name;
	private int votes;

	public VoteOption(JSONObject json) {
		optionid = json.optInt("optionid");
		name = json.optString("name");
		votes = json.optInt("votes");
	}

	public int getOptionid() {
		return optionid;
	}

	public String getName() {
		return name;
	}

	public int getVotes() {
		return votes;
	}
}
