/*
 * Plain holder of a column's paging state, set through the setters only; a new instance has catid
 * 0, currentPage 0 and moreNews false.
 */
package com.drabetro.model;

/**
 * Paging state of a column's news list (table newsRefreshInfoTable): the last page loaded and
 * whether the server has more.
 */
public class NewslistPublishInfo {
	private int catid;
	private int currentPage;
	private boolean moreNews;

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public boolean isMoreNews() {
		return moreNews;
	}

	public void setMoreNews(boolean moreNews) {
		this.moreNews = moreNews;
	}
}
