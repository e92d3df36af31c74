/*
 * Reads one option of a choice field from JSON.
 */
package com.drabetro.model;

import org.json.JSONObject;

/**
 * An option of a choice field: name is shown, value is sent back. filedsExpendOption labels an
 * extra text input that goes with the option; it is null when the option has none.
 */
public class FiledsOption {
	private String name;
	private String value;
	private String filedsExpendOption;

	public FiledsOption(JSONObject json) {
		name = json.optString("name");
		value = json.optString("value");
		// optString gives "" for a missing key, and the empty label is turned into null, so
		// callers need only a null test to know whether the option has an extra input.
		String expend = json.optString("filedsExpendOption");
		filedsExpendOption = expend.length() > 0 ? expend : null;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getFiledsExpendOption() {
		return filedsExpendOption;
	}
}
