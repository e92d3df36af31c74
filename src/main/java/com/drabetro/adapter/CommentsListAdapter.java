/*
 * Shows the comments of one topic, whose id is fixed at construction, from a list shared with its
 * screen. getView inflates a row once and keeps its four TextViews in a Holder tag for reuse.
 * refreshHeader loads page 1 and rewinds footerPage to 2. Each later refreshFooter asks for
 * footerPage, and nextPage moves it on only when the page is non-empty.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.exception.ApiException;
import com.drabetro.model.Comment;
import com.drabetro.model.DrabetroItem;
import com.drabetro.rmlt.R;

import java.util.List;

/**
 * Comments of one topic: each row shows the name (or anonymous), time, text and its 顶 count. Pages
 * come from Api.requestCommentsList.
 */
public class CommentsListAdapter extends DrabeTroListAdapter {
	private Activity activity;
	private Context context;
	// 与DrabeTroComment共用的评论集合
	private List<DrabetroItem> comments;
	private int topicid;

	/**
	 * Views of one row, found once when it is inflated and kept as its tag.
	 */
	private class Holder {
		TextView nickname, date, content, supports;
	}

	public CommentsListAdapter(Activity activity, Context c, List<DrabetroItem> comments, int topicid) {
		this.activity = activity;
		context = c;
		this.comments = comments;
		this.topicid = topicid;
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
		// The shared list must hold only Comment items, or this cast throws.
		Comment comment = (Comment) comments.get(position);
		if (convertView == null) {
			holder = new Holder();
			// 行内控件不可点击，点击交给列表（弹出菜单）
			convertView = LayoutInflater.from(context).inflate(R.layout.comments_list_item, null);
			holder.nickname = (TextView) convertView.findViewById(R.id.comment_item_nickname);
			holder.date = (TextView) convertView.findViewById(R.id.comment_item_date);
			holder.content = (TextView) convertView.findViewById(R.id.comment_item_content);
			holder.supports = (TextView) convertView.findViewById(R.id.comment_item_supports);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Only an anonymous flag of exactly 1 hides the nickname; any other value shows it.
		if (comment.getAnonymous() == 1) {
			holder.nickname.setText(activity.getString(R.string.adapter_anonymous));
		} else {
			holder.nickname.setText(comment.getNickname());
		}
		holder.date.setText(comment.getDate());
		holder.content.setText(comment.getContent());
		// The count is formatted into the adapter_supports string resource, so its wording lives
		// there.
		holder.supports.setText(activity.getString(R.string.adapter_supports, comment.getSupports()));
		return convertView;
	}

	@Override
	public List<DrabetroItem> refreshHeader(DrabetroItem t) throws ApiException {
		List<DrabetroItem> firstPage = notNull(DrabeTro.getApi().requestCommentsList(activity, topicid, 1, ""));
		// DrabeTroComment puts page 1 in place of the whole list, so more pages follow from 2.
		footerPage = 2;
		return firstPage;
	}

	@Override
	public List<DrabetroItem> refreshFooter(DrabetroItem t) throws ApiException {
		// Example: after refreshHeader, footerPage is 2. A non-empty page 2 moves it to 3, while
		// an empty one leaves it at 2, so the next pull-up asks for page 2 again.
		return nextPage(DrabeTro.getApi().requestCommentsList(activity, topicid, footerPage, ""));
	}
}
