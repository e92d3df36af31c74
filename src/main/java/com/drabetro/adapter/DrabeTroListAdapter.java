/*
 * Holds the paging rules shared by the list adapters. refreshHeader loads page 1, refreshFooter
 * loads the page in footerPage, and the static helpers turn a null or single result into a list so
 * callers never get null. footerPage starts at 2 and is moved only by nextPage, setPage or a
 * subclass.
 */
package com.drabetro.adapter;

import android.widget.BaseAdapter;

import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters that load their own pages. The refresh methods do blocking network
 * work (callers run them on worker threads) and return a list, possibly empty, never null.
 */
public abstract class DrabeTroListAdapter extends BaseAdapter {
	/**
	 * Page the next refreshFooter asks for; page 1 comes with refreshHeader.
	 */
	int footerPage = 2;

	// 下拉刷新：第一页
	public abstract List<DrabetroItem> refreshHeader(DrabetroItem t) throws ApiException;

	// 上拉加载：下一页
	public abstract List<DrabetroItem> refreshFooter(DrabetroItem t) throws ApiException;

	// 重新加载第一页
	public List<DrabetroItem> refreshNew(DrabetroItem t) throws ApiException {
		// By default a reload is the same request as a pull-down refresh; subclasses may override
		// it.
		return refreshHeader(t);
	}

	public void setPage(int page) {
		footerPage = page;
	}

	/**
	 * A one-element list holding a loaded page, or an empty list.
	 */
	static List<DrabetroItem> asList(DrabetroItem page) {
		List<DrabetroItem> list = new ArrayList<DrabetroItem>();
		if (page != null) {
			list.add(page);
		}
		return list;
	}

	static List<DrabetroItem> notNull(List<DrabetroItem> list) {
		return list == null ? new ArrayList<DrabetroItem>() : list;
	}

	/**
	 * The footer page just loaded; a non-empty one moves footerPage on.
	 */
	List<DrabetroItem> nextPage(List<DrabetroItem> page) {
		page = notNull(page);
		if (page.size() > 0) {
			// Example: with footerPage 2, a page of ten items moves it to 3; an empty or null page
			// keeps it at 2.
			footerPage++;
		}
		return page;
	}
}
