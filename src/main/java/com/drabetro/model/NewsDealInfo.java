/*
 * Plain holder for a content id with read and processed flags kept as ints; all three start at 0
 * and change only through the setters, since there is no JSON constructor.
 */
package com.drabetro.model;

/**
 * Marks a news item as read (table newsDealInfoTable).
 */
public class NewsDealInfo {
	private int contentid;
	private int isRead;
	private int dealSuccess;

	public int getContentid() {
		return contentid;
	}

	public void setContentid(int contentid) {
		this.contentid = contentid;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getDealSuccess() {
		return dealSuccess;
	}

	public void setDealSuccess(int dealSuccess) {
		this.dealSuccess = dealSuccess;
	}
}
