/*
 * Turns the cmsWeiboCommentArray of a reply into CmsWeiboComment objects for one page, kept in the
 * order the server sent them.
 */
package com.drabetro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the comments under a weibo post.
 */
public class CmsWeiboCommentData extends DrabetroItem {
	private List<CmsWeiboComment> cmsWeiboCommentArray = new ArrayList<CmsWeiboComment>();

	public CmsWeiboCommentData(JSONObject json) {
		// Without the array the page is simply empty; entries that are not objects are dropped.
		JSONArray array = json.optJSONArray("cmsWeiboCommentArray");
		if (array != null) {
			for (int i = 0, len = array.length(); i < len; i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					cmsWeiboCommentArray.add(new CmsWeiboComment(item));
				}
			}
		}
	}

	public List<CmsWeiboComment> getCmsWeiboCommentArray() {
		return cmsWeiboCommentArray;
	}
}
