/*
 * Backs the events list. Rows come from the shared actions list, with each item cast to News and
 * drawn through NewsRowHolder. The pull-down refresh fetches event page 1 and the pull-up refresh
 * fetches page footerPage from the app's API. The pull-up refresh advances footerPage through
 * nextPage only when the page comes back non-empty.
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
 * Event list: each row shows an event's picture, title and text. Pages come from
 * Api.requestActionsList.
 */
public class ActionNewsListAdapter extends DrabeTroListAdapter {
	private Activity activity;
	// 与DrabeTroActions共用的活动集合
	private List<DrabetroItem> actions;

	public ActionNewsListAdapter(Activity activity, List<DrabetroItem> actions) {
		this.activity = activity;
		this.actions = actions;
	}

	@Override
	public int getCount() {
		return actions.size();
	}

	@Override
	public Object getItem(int position) {
		return actions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every element must be a News, or this cast throws.
		News news = (News) actions.get(position);
		convertView = NewsRowHolder.getRow(activity, convertView);
		((NewsRowHolder) convertView.getTag()).show(activity, news.getContentid(), news.getTitle(),
				news.getDescription(), news.getThumb());
		return convertView;
	}

	@Override
	public List<DrabetroItem> refreshHeader(DrabetroItem t) throws ApiException {
		// Asks for page 1 with an empty last argument, and a null result becomes an empty list.
		// footerPage is left as it was by this call.
		return notNull(DrabeTro.getApi().requestActionsList(activity, 1, ""));
	}

	@Override
	public List<DrabetroItem> refreshFooter(DrabetroItem t) throws ApiException {
		return nextPage(DrabeTro.getApi().requestActionsList(activity, footerPage, ""));
	}
}
