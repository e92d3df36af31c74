/*
 * Parses one form field from JSON, including its option list. Views such as DrabeTroEditText and
 * DrabeTroListView take it to build their inputs.
 */
package com.drabetro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A field of a survey or sign-up form. type is "checkbox", "select", "radio", "text" or
 * "textarea"; fieldid names the answer sent back, name is the label; limit caps the checked
 * boxes; isNeed is 1 when an answer is required.
 */
public class ActionSignUpField {
	private String fieldid;
	private String name;
	private String type;
	private int isNeed;
	private int limit;
	private List<FiledsOption> filedsOptions = new ArrayList<FiledsOption>();

	public ActionSignUpField(JSONObject json) {
		fieldid = json.optString("fieldid");
		name = json.optString("name");
		type = json.optString("type");
		isNeed = json.optInt("isNeed");
		limit = json.optInt("limit");
		// A missing or non-array filedsOptions leaves the list empty rather than null, so callers
		// can loop over it without a null check.
		JSONArray array = json.optJSONArray("filedsOptions");
		if (array != null) {
			for (int i = 0, len = array.length(); i < len; i++) {
				JSONObject item = array.optJSONObject(i);
				// Entries that are not objects are skipped, so option indexes count only the valid
				// items.
				if (item != null) {
					filedsOptions.add(new FiledsOption(item));
				}
			}
		}
	}

	public String getFieldid() {
		return fieldid;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public int getIsNeed() {
		return isNeed;
	}

	public int getLimit() {
		return limit;
	}

	public List<FiledsOption> getFiledsOptions() {
		// The live list is returned, not a copy, so changing it changes the field.
		return filedsOptions;
	}
}
