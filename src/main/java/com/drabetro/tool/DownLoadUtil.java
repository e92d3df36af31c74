/*
 * Starts image loads through Tool's shared ImageLoader. It loads a set picture with a placeholder
 * and hides its loading indicator when done, and it loads a weibo author's avatar.
 */
package com.drabetro.tool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.drabetro.model.CmsWeibo;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.GroupPicSingle;
import com.drabetro.rmlt.R;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 网络图片加载到ImageView
 */
public class DownLoadUtil {

	/**
	 * Loads a picture of a set; the ProgressBar tagged on the view (pic_loading_tag) goes away
	 * once it is shown.
	 */
	public static void addGroupSingleHeader(Activity activity, GroupPicSingle groupPicSingle,
			final ImageView imageView, Activity context) {
		Tool.getImageLoader().displayImage(groupPicSingle.getImage(), imageView,
				Tool.getOptions(R.drawable.weibo_default_pic), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The tag is read when loading completes, so a ProgressBar set on the view
						// after the call is still found; with no tag there is nothing to hide.
						View p = (View) imageView.getTag(R.string.pic_loading_tag);
						if (p != null) {
							p.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Loads the author's avatar of a weibo item (R.drawable.tx until it arrives).
	 */
	public static void addDrabeTroItemHeader(Activity activity, DrabetroItem item,
			ImageView imageView, Activity context) {
		// Any other item type, or a weibo without a user, leaves the image view as it is.
		if (item instanceof CmsWeibo && ((CmsWeibo) item).getUser() != null) {
			Tool.showBitmap(Tool.getImageLoader(), ((CmsWeibo) item).getUser().getPhoto(),
					imageView, Tool.getOptions(R.drawable.tx));
		}
	}
}
