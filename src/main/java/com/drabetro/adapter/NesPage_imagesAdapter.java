/*
 * Feeds a Gallery with slide cards, each showing a SlidePic title and thumbnail. Positions wrap
 * around the list by modulo in getItem and getView, so any position maps to a slide. The slide
 * list is a static field, so every instance reads whichever list the three-argument constructor
 * stored last. Thumbnails come from the shared image loader for remote addresses, or from a
 * compressed local file otherwise.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.model.SlidePic;
import com.drabetro.rmlt.R;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.util.List;

public class NesPage_imagesAdapter extends BaseAdapter {
	/**
	 * Self-reference that mHandler uses to call notifyDataSetChanged.
	 */
	private NesPage_imagesAdapter Nespage_imagesAdapter;
	class Holder {
		ImageView imageView;
		TextView pagegallery_item_title;
	}

	private Context context;
	public static List<SlidePic> slidePics;
	public NesPage_imagesAdapter(Context con) {
		this.context = con;
		Nespage_imagesAdapter = this;
	}
	Activity activity;
	public NesPage_imagesAdapter(Context con, Activity activity,List<SlidePic> slidePics) {
		this.context = con;
		this.Nespage_imagesAdapter = this;
		// Assigning the static field replaces the list for every instance of this adapter, not
		// only this one.
		NesPage_imagesAdapter.slidePics = slidePics;
		this.activity = activity;
	}
	@Override
	public int getCount() {
		return slidePics.size();
	}
	@Override
	public Object getItem(int position) {
		// Modulo maps any position into range; with 3 slides, position 4 returns index 1.
		return slidePics.get(position%slidePics.size());
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int count = position;
		Holder holder ;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pagegallery_item, null);
			Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(layoutParams);
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.pagegallery_item_image);
			holder.pagegallery_item_title = (TextView) convertView.findViewById(R.id.pagegallery_item_title);  
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		} 
		// With an empty list the view is returned without touching the title or image, and the
		// check also keeps the modulo below from dividing by zero.
		if(slidePics.size()!=0){
			count = position%slidePics.size();
			SlidePic slidePic = slidePics.get(count);
			holder.pagegallery_item_title.setText(slidePic.getTitle());
			try {
				// A remote address that contains "offline" takes the file branch. If decoding the
				// file throws, the catch passes the same string to the image loader with the
				// default slide placeholder.
				if (slidePic.getThumb().contains("http") && !slidePic.getThumb().contains("offline")) {
					Tool.showBitmap(Tool.getImageLoader(), slidePic.getThumb(), holder.imageView, Tool.getOptions(R.drawable.slide_default));
				} else {
					File f = new File(slidePic.getThumb());
					if (f.exists()) {
						holder.imageView.setImageBitmap(ImageUtil.compressPicToBitmap(f));
					}
				}
			} catch (Exception e) {
				Tool.showBitmap(Tool.getImageLoader(), slidePic.getThumb(), holder.imageView, Tool.getOptions(R.drawable.slide_default));
			}
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		return convertView;
	}

	/**
	 * Message code 0 refreshes the gallery through the stored self-reference; any other code is
	 * ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Nespage_imagesAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	Intent intent;
	Uri uri;
	ImageView imageView;
}
