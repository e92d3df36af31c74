/*
 * Feeds a Gallery with one full-size ImageView per special topic, reusing the view passed back
 * when there is one. A topic with no thumb shows the slide_default drawable. Any other thumb goes
 * through NewsRowHolder.showImage, which loads an http address or a local file with the same
 * default.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.drabetro.model.DrabetroItem;
import com.drabetro.model.SpecialNews;
import com.drabetro.rmlt.R;
import com.drabetro.tool.Tool;

import java.util.List;

/**
 * Gallery adapter for the special topic slides: one picture per topic, filling the gallery. The
 * topic's title is shown by the screen beside the gallery.
 */
public class SpecialPage_imagesAdapter extends BaseAdapter {
	private Activity activity;
	private List<DrabetroItem> slides;

	public SpecialPage_imagesAdapter(Activity activity, Activity context, List<DrabetroItem> slides) {
		this.activity = activity;
		this.slides = slides;
	}

	@Override
	public int getCount() {
		return slides.size();
	}

	@Override
	public Object getItem(int position) {
		return slides.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the view from an earlier call when the Gallery passes one back; a new one is made
		// only on null.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(activity);
			// Gallery needs Gallery.LayoutParams.
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
		}
		// Items must be SpecialNews, as in SpecialNewsListAdapter.
		String thumb = ((SpecialNews) slides.get(position)).getThumb();
		if (Tool.isStringDataNull(thumb)) {
			// Setting the default resource here also replaces a picture that a recycled view still
			// shows.
			imageView.setImageResource(R.drawable.slide_default);
		} else {
			NewsRowHolder.showImage(thumb, imageView, R.drawable.slide_default);
		}
		return imageView;
	}
}
