/*
 * Parses one page of the account's posts from JSON. The user object becomes a WeiboUser, and each
 * object in weiboArray becomes a CmsWeibo, kept in array order.
 */
package com.drabetro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the weibo account: the account and its posts.
 */
public class WeiboData extends DrabetroItem {
	private WeiboUser user;
	private List<CmsWeibo> weiboArray = new ArrayList<CmsWeibo>();

	public WeiboData(JSONObject json) {
		JSONObject userJson = json.optJSONObject("user");
		// A missing user object is replaced by an empty one, so getUser never returns null and all
		// its fields take their defaults.
		user = new WeiboUser(userJson == null ? new JSONObject() : userJson);
		JSONArray array = json.optJSONArray("weiboArray");
		if (array != null) {
			for (int i = 0, len = array.length(); i < len; i++) {
				JSONObject item = array.optJSONObject(i);
				// Entries that are not JSON objects are skipped, so the list can be shorter than
				// the array.
				if (item != null) {
					weiboArray.add(new CmsWeibo(item));
				}
			}
		}
	}

	public WeiboUser getUser() {
		return user;
	}

	public List<CmsWeibo> getWeiboArray() {
		return weiboArray;
	}
}
