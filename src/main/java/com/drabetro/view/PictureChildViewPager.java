/*
 * A ViewPager that, on each touch down, asks its parents not to intercept the gesture. It also
 * swallows the IllegalArgumentException the superclass can throw during multi-touch, treating that
 * event as not intercepted.
 */
package com.drabetro.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 组图翻页. A ViewPager whose pages hold zoomable pictures: it keeps its swipes from the views
 * around it, and a second finger of a pinch on a page does not break the pager.
 */
public class PictureChildViewPager extends ViewPager {

	public PictureChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Done on every down, so an ancestor such as a scrolling list cannot take a swipe that
		// starts on the pager for the rest of that gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The pager loses track of its pointer when a pinch lifts the first finger
			return false;
		}
	}
}
