/*
 * Shows the comments of one weibo post from a list shared with its screen; each row has the
 * commenter's photo, name, time and text. It pages by comment id rather than page number.
 * refreshHeader asks for the newest comments, and refreshFooter takes the page loaded last and
 * asks for the comments older than its last comment. Both return the whole CmsWeiboCommentData
 * page wrapped in a list, or an empty list when the request returns null.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.exception.ApiException;
import com.drabetro.model.CmsWeiboComment;
import com.drabetro.model.CmsWeiboCommentData;
import com.drabetro.model.DrabetroItem;
import com.drabetro.rmlt.R;
import com.drabetro.tool.Tool;

import java.util.List;

/**
 * Comments under one weibo post. The refresh methods return a one-element list holding the
 * CmsWeiboCommentData page that was loaded.
 */
public class WeiboCommentListAdapter extends DrabeTroListAdapter {
	// 微博id
	private String weiboId;
	private Activity activity;
	// 与DrabeTroWeiboDetail共用的评论集合
	private List<CmsWeiboComment> comments;

	/**
	 * Views of one row, found once at inflation and kept as its tag.
	 */
	private class Holder {
		ImageView photo;
		TextView nickname, time, text;
	}

	public WeiboCommentListAdapter(String weiboId, Activity activity, List<CmsWeiboComment> comments) {
		this.weiboId = weiboId;
		this.activity = activity;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		CmsWeiboComment comment = comments.get(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.weibo_comment_item, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.weibo_comment_photo);
			holder.nickname = (TextView) convertView.findViewById(R.id.weibo_comment_nickname);
			holder.time = (TextView) convertView.findViewById(R.id.weibo_comment_time);
			holder.text = (TextView) convertView.findViewById(R.id.weibo_comment_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The photo goes through the shared image loader, with the tx drawable given as its
		// default picture.
		Tool.showBitmap(Tool.getImageLoader(), comment.getUser().getPhoto(), holder.photo, Tool.getOptions(R.drawable.tx));
		holder.nickname.setText(comment.getUser().getNickname());
		holder.time.setText(comment.getTime());
		holder.text.setText(comment.getText());
		return convertView;
	}

	/**
	 * The newest comments.
	 */
	@Override
	public List<DrabetroItem> refreshHeader(DrabetroItem t) throws ApiException {
		// A null page from the request gives an empty list rather than null.
		return asList(DrabeTro.getApi().requestCmsWeiboCommentData(weiboId, "", ""));
	}

	/**
	 * The comments after t, the page loaded last.
	 */
	@Override
	public List<DrabetroItem> refreshFooter(DrabetroItem t) throws ApiException {
		// An empty last page means there are no more.
		if (t == null || ((CmsWeiboCommentData) t).getCmsWeiboCommentArray().size() == 0) {
			// asList(null) is an empty list, so no request is made and the caller gets nothing to
			// add.
			return asList(null);
		}
		// t must be the CmsWeiboCommentData from the previous call; any other item type makes this
		// cast throw.
		List<CmsWeiboComment> loaded = ((CmsWeiboCommentData) t).getCmsWeiboCommentArray();
		// max_id: comments older than the last one shown
		return asList(DrabeTro.getApi().requestCmsWeiboCommentData(weiboId, "", loaded.get(loaded.size() - 1).getId()));
	}
}
