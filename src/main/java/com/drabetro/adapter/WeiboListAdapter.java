/*
 * Shows the official account's posts from a list shared with its screen. getView fills each row
 * with the author's photo and name, the text, a reposted post as "@name:text", one picture, the
 * source, and the repost and comment counts. It also sets a tap that opens DrabeTroWeiboDetail
 * with the post id and the followers and following counts given at construction. Paging is by post
 * id: refreshHeader loads the newest page, and refreshFooter loads the posts older than the last
 * one of the page it is given. Each result is a WeiboData page wrapped in a list.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroWeiboDetail;
import com.drabetro.exception.ApiException;
import com.drabetro.model.CmsWeibo;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.WeiboData;
import com.drabetro.rmlt.R;
import com.drabetro.tool.Tool;

import java.util.List;

/**
 * Posts of the official weibo account. A tap on a row opens the post in DrabeTroWeiboDetail. The
 * refresh methods return a one-element list holding the WeiboData page that was loaded.
 */
public class WeiboListAdapter extends DrabeTroListAdapter {
	private Activity activity;
	// 与DrabeTroWeibo共用的微博集合
	private List<CmsWeibo> weibos;
	// 听众数、收听数，传给微博详情
	private int followers, following;

	/**
	 * Views of one row, found once when it is inflated and kept as its tag.
	 */
	private class Holder {
		ImageView photo, image;
		TextView nickname, text, source, from, counts;
	}

	public WeiboListAdapter(Activity activity, List<CmsWeibo> weibos, int followers, int following) {
		this.activity = activity;
		this.weibos = weibos;
		this.followers = followers;
		this.following = following;
	}

	@Override
	public int getCount() {
		return weibos.size();
	}

	@Override
	public Object getItem(int position) {
		return weibos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		final CmsWeibo weibo = weibos.get(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.weibo_list_item, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.weibo_item_photo);
			holder.image = (ImageView) convertView.findViewById(R.id.weibo_item_image);
			holder.nickname = (TextView) convertView.findViewById(R.id.weibo_item_nickname);
			holder.text = (TextView) convertView.findViewById(R.id.weibo_item_text);
			holder.source = (TextView) convertView.findViewById(R.id.weibo_item_source);
			holder.from = (TextView) convertView.findViewById(R.id.weibo_item_from);
			holder.counts = (TextView) convertView.findViewById(R.id.weibo_item_counts);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Tool.showBitmap(Tool.getImageLoader(), weibo.getUser().getPhoto(), holder.photo, Tool.getOptions(R.drawable.tx));
		holder.nickname.setText(weibo.getUser().getNickname());
		holder.text.setText(weibo.getText());
		// An empty text hides its view so that it takes no room in the row.
		holder.text.setVisibility(Tool.isStringDataNull(weibo.getText()) ? View.GONE : View.VISIBLE);
		// 转发的原微博
		CmsWeibo source = weibo.getSource();
		// The source line shows only when a reposted post exists and has text. Example: nickname A
		// with text hi gives "@A:hi".
		if (!Tool.isObjectDataNull(source) && !Tool.isStringDataNull(source.getText())) {
			holder.source.setVisibility(View.VISIBLE);
			holder.source.setText("@" + source.getUser().getNickname() + ":" + source.getText());
		} else {
			holder.source.setVisibility(View.GONE);
		}
		// The post's first picture or video picture, else the reposted post's.
		String picture = getPicture(weibo);
		// Example: a post with no picture and no video thumb that reposts a post with pictures
		// shows the reposted post's first picture.
		if (Tool.isStringDataNull(picture) && !Tool.isObjectDataNull(source)) {
			picture = getPicture(source);
		}
		if (Tool.isStringDataNull(picture)) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			Tool.showBitmap(Tool.getImageLoader(), picture, holder.image, Tool.getOptions(R.drawable.weibo_default_pic));
		}
		// Both lines are formatted through string resources, so their wording lives there.
		holder.from.setText(activity.getString(R.string.adapter_weibo_from, weibo.getFrom()));
		holder.counts.setText(activity.getString(R.string.adapter_weibo_counts, weibo.getReposts(), weibo.getComments()));
		// Rows are recycled, so the listener is set again for this position's post.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, DrabeTroWeiboDetail.class);
				// The extra keys "id", "Followers" and "Following" must match what
				// DrabeTroWeiboDetail reads.
				intent.putExtra("id", weibo.getId());
				intent.putExtra("Followers", followers);
				intent.putExtra("Following", following);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Returns the post's first picture if it has any, else its video thumb, which may itself be
	 * empty; getWeiboImages must not return null.
	 */
	private String getPicture(CmsWeibo weibo) {
		if (weibo.getWeiboImages().size() > 0) {
			return weibo.getWeiboImages().get(0);
		}
		return weibo.getVideoThumb();
	}

	/**
	 * The newest page.
	 */
	@Override
	public List<DrabetroItem> refreshHeader(DrabetroItem t) throws ApiException {
		// A null page from the request gives an empty list rather than null.
		return asList(DrabeTro.getApi().requestWeiboData("", ""));
	}

	/**
	 * The page after t, the page loaded last.
	 */
	@Override
	public List<DrabetroItem> refreshFooter(DrabetroItem t) throws ApiException {
		// An empty last page means there are no more.
		if (t == null || ((WeiboData) t).getWeiboArray().size() == 0) {
			return asList(null);
		}
		// t must be the WeiboData returned by the previous refresh, or this cast throws.
		List<CmsWeibo> loaded = ((WeiboData) t).getWeiboArray();
		// max_id: posts older than the last one shown
		return asList(DrabeTro.getApi().requestWeiboData("", loaded.get(loaded.size() - 1).getId()));
	}
}
