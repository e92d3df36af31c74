/*
 * A Gallery whose fling moves the selection by exactly one item in the fling's direction instead
 * of scrolling by velocity.
 */
package com.drabetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 首页幻灯片. A Gallery that moves one item per fling.
 */
public class GuideGallery extends Gallery {

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A leftward fling (negative velocity) shows the next item. The move is a plain selection,
		// with no scroll animation running after it.
		int target = getSelectedItemPosition() + (velocityX < 0 ? 1 : -1);
		// At either end nothing moves: a leftward fling on the last item, or a rightward one on
		// the first, is still consumed.
		if (target >= 0 && target < getCount()) {
			setSelection(target);
		}
		return true;
	}
}
