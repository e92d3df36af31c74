/*
 * Reads a column's slides and gives each the caller's column id.
 */
package com.drabetro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The slides of a column ("slidePic"); total is their number (0: none).
 */
public class SlidePicArray {
	private int total;
	private List<SlidePic> slidePic = new ArrayList<SlidePic>();

	public SlidePicArray() {
	}

	public SlidePicArray(JSONObject json, int catid) {
		JSONArray array = json.optJSONArray("slidePic");
		if (array != null) {
			for (int i = 0, len = array.length(); i < len; i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					slidePic.add(new SlidePic(item, catid));
				}
			}
		}
		// Falls back to the number of slides read when total is absent: three parsed slides and no
		// total give 3. A total that is present is kept even if it differs from the list's size.
		total = json.optInt("total", slidePic.size());
	}

	public int getTotal() {
		return total;
	}

	public List<SlidePic> getSlidePic() {
		return slidePic;
	}
}
