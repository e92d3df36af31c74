/*
 * A GuideGallery that adds nothing of its own, so it keeps the one-item fling.
 */
package com.drabetro.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 组图, moving one item per fling as GuideGallery does.
 */
public class MyGallery extends GuideGallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
