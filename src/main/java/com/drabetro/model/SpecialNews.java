/*
 * Parses a special topic and the items it gathers, each read as a News that shares the topic's
 * refresh time. The items list is typed as DrabetroItem, so it fits adapters that hold the common
 * supertype.
 */
package com.drabetro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A special topic: its own fields plus the news items it gathers ("items", in the topic page).
 */
public class SpecialNews extends DrabetroItem {
	private int contentid;
	private String title;
	private String thumb;
	private String description;
	private String lastRefreshTime;
	private List<DrabetroItem> items = new ArrayList<DrabetroItem>();

	public SpecialNews(JSONObject json, String lastRefreshTime) {
		contentid = json.optInt("contentid");
		title = json.optString("title");
		thumb = json.optString("thumb");
		description = json.optString("description");
		this.lastRefreshTime = lastRefreshTime;
		JSONArray array = json.optJSONArray("items");
		if (array != null) {
			for (int i = 0, len = array.length(); i < len; i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					// Every entry becomes a plain News whatever its modelid; non-object entries
					// are skipped, and a missing items array leaves the list empty.
					items.add(new News(item, lastRefreshTime));
				}
			}
		}
	}

	public int getContentid() {
		return contentid;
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

	public String getLastRefreshTime() {
		return lastRefreshTime;
	}

	public List<DrabetroItem> getItems() {
		return items;
	}
}
