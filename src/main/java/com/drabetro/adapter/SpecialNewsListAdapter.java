/*
 * Lists special topics from a list shared with its screen, each row drawn through NewsRowHolder
 * from a SpecialNews item. Both refreshes send the lastRequestTime fixed at construction. The
 * pull-down refresh asks for page 1, and the pull-up refresh asks for footerPage, which nextPage
 * advances only on a non-empty page.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drabetro.android.DrabeTro;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.SpecialNews;

import java.util.List;

/**
 * Special topic list: each row shows a topic's picture, title and text. Pages come from
 * Api.requestSpecialList.
 */
public class SpecialNewsListAdapter extends DrabeTroListAdapter {
	private Activity activity;
	// 与DrabeTroSpTopic共用的专题集合
	private List<DrabetroItem> topics;
	private String lastRequestTime;

	public SpecialNewsListAdapter(Activity activity, Context context, List<DrabetroItem> topics,
			String lastRequestTime) {
		this.activity = activity;
		this.topics = topics;
		this.lastRequestTime = lastRequestTime;
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Items must be SpecialNews, or this cast throws.
		SpecialNews topic = (SpecialNews) topics.get(position);
		convertView = NewsRowHolder.getRow(activity, convertView);
		((NewsRowHolder) convertView.getTag()).show(activity, topic.getContentid(), topic.getTitle(),
				topic.getDescription(), topic.getThumb());
		return convertView;
	}

	@Override
	public List<DrabetroItem> refreshHeader(DrabetroItem t) throws ApiException {
		// Asks for page 1 with the stored request time. A null result becomes an empty list, and
		// footerPage is not touched here.
		return notNull(DrabeTro.getApi().requestSpecialList(activity, 1, lastRequestTime));
	}

	@Override
	public List<DrabetroItem> refreshFooter(DrabetroItem t) throws ApiException {
		return nextPage(DrabeTro.getApi().requestSpecialList(activity, footerPage, lastRequestTime));
	}
}
