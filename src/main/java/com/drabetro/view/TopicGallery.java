/*
 * A GuideGallery that adds nothing of its own, so it keeps the one-item fling.
 */
package com.drabetro.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 专题幻灯片, moving one item per fling as GuideGallery does.
 */
public class TopicGallery extends GuideGallery {

	public TopicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
