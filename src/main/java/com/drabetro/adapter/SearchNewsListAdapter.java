/*
 * Reuses NewsListAdapter's rows and fields for search results and changes only where pages come
 * from. Pages come from the search request for the catid, keywords and lastRequestTime given at
 * construction. Pull-down and reload ask for page 1, and pull-up asks for footerPage.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;

import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;

import java.util.List;

/**
 * Search results: rows as in the news list; pages come from Api.requestSearchNewsList for the
 * keywords.
 */
public class SearchNewsListAdapter extends NewsListAdapter {

	public SearchNewsListAdapter(Activity activity, Context c, List<DrabetroItem> newsList, int catid,
			String lastRequestTime, String keywords) {
		super(activity, c, newsList, catid, lastRequestTime, keywords);
	}

	@Override
	public List<DrabetroItem> refreshHeader(DrabetroItem t) throws ApiException {
		return notNull(api.requestSearchNewsList(activity, catid, 1, keywords, lastRequestTime));
	}

	@Override
	public List<DrabetroItem> refreshFooter(DrabetroItem t) throws ApiException {
		// nextPage advances footerPage only when this result is non-empty.
		return nextPage(api.requestSearchNewsList(activity, catid, footerPage, keywords, lastRequestTime));
	}

	@Override
	public List<DrabetroItem> refreshNew(DrabetroItem t) throws ApiException {
		return refreshHeader(t);
	}
}
