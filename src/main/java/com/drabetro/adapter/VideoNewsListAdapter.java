/*
 * Backs the video list. Rows come from the shared videos list, with each item cast to VideoNews
 * and drawn through NewsRowHolder. The refreshes fetch video pages from the app's API with an
 * empty last argument: page 1 on pull-down and footerPage on pull-up.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.drabetro.android.DrabeTro;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.VideoNews;

import java.util.List;

/**
 * Video list: each row shows a video's picture, title and text. Pages come from
 * Api.requestVideoList.
 */
public class VideoNewsListAdapter extends DrabeTroListAdapter {
	private Activity activity;
	// 与DrabeTroVideos共用的视频集合
	private List<DrabetroItem> videos;

	public VideoNewsListAdapter(Activity activity, List<DrabetroItem> videos) {
		this.activity = activity;
		this.videos = videos;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every element must be a VideoNews, or this cast throws.
		VideoNews video = (VideoNews) videos.get(position);
		convertView = NewsRowHolder.getRow(activity, convertView);
		((NewsRowHolder) convertView.getTag()).show(activity, video.getContentid(), video.getTitle(),
				video.getDescription(), video.getThumb());
		return convertView;
	}

	@Override
	public List<DrabetroItem> refreshHeader(DrabetroItem t) throws ApiException {
		return notNull(DrabeTro.getApi().requestVideoList(activity, 1, ""));
	}

	@Override
	public List<DrabetroItem> refreshFooter(DrabetroItem t) throws ApiException {
		// Example: with footerPage 2, a non-empty page 2 leaves footerPage at 3 for the next
		// pull-up, while an empty page keeps it at 2.
		return nextPage(DrabeTro.getApi().requestVideoList(activity, footerPage, ""));
	}
}
