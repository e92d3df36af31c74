/*
 * Feeds a GridView with one square ImageView per picture address of a weibo post. It reuses
 * recycled views and loads each address through the shared image loader, with weibo_default_pic as
 * the default.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabetro.rmlt.R;
import com.drabetro.tool.Tool;

import java.util.List;

/**
 * Pictures of a weibo post in one row of a GridView; the screen sets the columns 120 px wide.
 */
public class WeiboGridViewAdapter extends BaseAdapter {
	/**
	 * Width and height of each cell in pixels, not density-independent units, so cells look
	 * smaller on denser screens.
	 */
	private static final int CELL_SIZE = 120;
	private Activity activity;
	// 图片地址
	private List<String> images;

	public WeiboGridViewAdapter(Activity activity, List<String> images) {
		this.activity = activity;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(activity);
			// AbsListView.LayoutParams is the type a GridView child needs, and CENTER_CROP fills
			// the square by trimming the longer side.
			imageView.setLayoutParams(new AbsListView.LayoutParams(CELL_SIZE, CELL_SIZE));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		Tool.showBitmap(Tool.getImageLoader(), images.get(position), imageView, Tool.getOptions(R.drawable.weibo_default_pic));
		return imageView;
	}
}
