/*
 * Draws a row of page dots. setTotalPage and setCurrentPage keep the current index inside the page
 * count and request a redraw, and onDraw centres the dots across the view's width.
 */
package com.drabetro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 幻灯片页码点: one dot per page, centred in a row; the current page's dot is white, the others grey.
 */
public class PageIndicatorView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mTotalPage = 0;
	private int mCurrentPage = 0;

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotalPage(int totalPage) {
		mTotalPage = totalPage;
		// Shrinking the count below the current page resets it to the first. A count of zero draws
		// nothing.
		if (mCurrentPage >= totalPage) {
			mCurrentPage = 0;
		}
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		// An out-of-range page is ignored, with no redraw.
		if (currentPage >= 0 && currentPage < mTotalPage) {
			mCurrentPage = currentPage;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = 3 * getResources().getDisplayMetrics().density;
		float step = radius * 4;
		// Centres the row by its first and last dot centres. For example, density 1 gives radius 3
		// and step 12; with 5 pages and width 100, x = (100 - 48) / 2 = 26, so the dots sit from
		// 26 to 74.
		float x = (getWidth() - step * (mTotalPage - 1)) / 2;
		for (int i = 0; i < mTotalPage; i++) {
			mPaint.setColor(i == mCurrentPage ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * step, getHeight() / 2f, radius, mPaint);
		}
	}
}
