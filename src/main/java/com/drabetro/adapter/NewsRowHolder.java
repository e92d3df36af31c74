/*
 * Builds and fills the rows shared by several list adapters. getRow inflates a news row once,
 * hides its comment-count views and stores a holder as its tag. show then puts a title, text and
 * thumbnail into that holder's views, and greys the title when the content id is found through
 * NewsDealDBHelper. showImage is also used by the gallery adapter and chooses between the shared
 * image loader and a local file.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.rmlt.R;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.File;

/**
 * Row of the video, topic, vote/survey and event lists: the news row layouts NewsListAdapter
 * uses, without the type mark; the title is grey once the item has been read.
 */
class NewsRowHolder {
	ImageView imageHeader;
	TextView textTitle, textContent;
	RelativeLayout news_content_header_layout;

	/**
	 * Returns convertView, or a new row when it is null; the holder is its tag.
	 */
	static View getRow(Activity activity, View convertView) {
		if (convertView != null) {
			return convertView;
		}
		// 与NewsListAdapter相同：thumb_align为right时图片在右
		if ("right".equals(Tool.fetchSplashData(activity).getThumb_align())) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.centerlist, null);
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.centerlist_left_imageview, null);
		}
		NewsRowHolder holder = new NewsRowHolder();
		holder.news_content_header_layout = (RelativeLayout) convertView.findViewById(R.id.news_content_header_layout);
		holder.textContent = (TextView) convertView.findViewById(R.id.news_list_item_content);
		holder.textTitle = (TextView) convertView.findViewById(R.id.news_list_item_title);
		holder.imageHeader = (ImageView) convertView.findViewById(R.id.news_content_header);
		// The comment-count views of the shared layout stay hidden in these lists.
		convertView.findViewById(R.id.news_list_item_gentie).setVisibility(View.GONE);
		convertView.findViewById(R.id.gentie_mark).setVisibility(View.GONE);
		convertView.setTag(holder);
		return convertView;
	}

	void show(Activity activity, int contentid, String title, String description, String thumb) {
		textTitle.setText(title);
		textContent.setText(description);
		// An empty thumb or the literal "offline" hides the whole picture area, both the layout
		// and the image.
		if (Tool.isStringDataNull(thumb) || "offline".equals(thumb)) {
			news_content_header_layout.setVisibility(View.GONE);
			imageHeader.setVisibility(View.GONE);
		} else {
			news_content_header_layout.setVisibility(View.VISIBLE);
			imageHeader.setVisibility(View.VISIBLE);
			showImage(thumb, imageHeader, R.drawable.weibo_default_pic);
		}
		try {
			NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(activity);
			// If opening the database or the lookup throws, the exception is dropped and the title
			// keeps the color it had before.
			textTitle.setTextColor(activity.getResources().getColorStateList(
					newsDealDBHelper.Exist(contentid) ? R.color.text_secondtext_color : R.color.black));
			newsDealDBHelper.Close();
		} catch (Exception e) {
		}
	}

	/**
	 * An http thumb goes through the image loader, anything else is read as a local file, as in
	 * NewsListAdapter.
	 */
	static void showImage(String thumb, ImageView imageView, int defaultPic) {
		// FIT_XY stretches the picture to the view's bounds whatever its proportions.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		try {
			if (thumb.contains("http") && !thumb.contains("offline")) {
				Tool.showBitmap(Tool.getImageLoader(), thumb, imageView, Tool.getOptions(defaultPic));
			} else {
				File f = new File(thumb);
				// A local path that does not exist leaves the view's current picture in place.
				if (f.exists()) {
					imageView.setImageBitmap(ImageUtil.compressPicToBitmap(f));
				}
			}
		} catch (Exception e) {
			// Any exception in the checks or the decoding falls back to the loader with the same
			// default picture.
			Tool.showBitmap(Tool.getImageLoader(), thumb, imageView, Tool.getOptions(defaultPic));
		}
	}
}
