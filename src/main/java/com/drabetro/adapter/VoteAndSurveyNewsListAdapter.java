/*
 * Backs one list of votes or one list of surveys, chosen at construction by isVote and passed
 * unchanged with every page request. Rows are the shared list's News items drawn through
 * NewsRowHolder. Pull-down asks for page 1 and pull-up asks for footerPage, which nextPage
 * advances only on a non-empty page.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.drabetro.android.DrabeTro;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.News;

import java.util.List;

/**
 * Vote or survey list: each row shows an item's picture, title and text. Pages come from
 * Api.requestVoteAndSurveyList.
 */
public class VoteAndSurveyNewsListAdapter extends DrabeTroListAdapter {
	private Activity activity;
	// 与DrabeTroVoteAndSurveys共用的集合
	private List<DrabetroItem> newsList;
	// 1为投票，0为调查
	private int isVote;

	public VoteAndSurveyNewsListAdapter(Activity activity, List<DrabetroItem> newsList, int isVote) {
		this.activity = activity;
		this.newsList = newsList;
		this.isVote = isVote;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both kinds of item are read as News here; any other type in the list makes this cast
		// throw.
		News news = (News) newsList.get(position);
		convertView = NewsRowHolder.getRow(activity, convertView);
		((NewsRowHolder) convertView.getTag()).show(activity, news.getContentid(), news.getTitle(),
				news.getDescription(), news.getThumb());
		return convertView;
	}

	@Override
	public List<DrabetroItem> refreshHeader(DrabetroItem t) throws ApiException {
		// A null result becomes an empty list, and footerPage is not reset by this call.
		return notNull(DrabeTro.getApi().requestVoteAndSurveyList(activity, 1, "", isVote));
	}

	@Override
	public List<DrabetroItem> refreshFooter(DrabetroItem t) throws ApiException {
		return nextPage(DrabeTro.getApi().requestVoteAndSurveyList(activity, footerPage, "", isVote));
	}
}
