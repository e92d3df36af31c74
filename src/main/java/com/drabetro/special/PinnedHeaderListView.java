/*
 * Draws a section header over the top of a list and keeps it there as rows scroll. The header view
 * is never added as a child. setPinnedHeaderView hands it over, onMeasure and onLayout size and
 * place it by hand, and dispatchDraw paints it after the rows so it lies on top.
 * configureHeaderView asks the adapter for the state of a row, fills the header and moves it. It
 * records in mHeaderViewVisible whether dispatchDraw should paint the header.
 */
package com.drabetro.special;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the section at its top pinned there; the next section's
 * first row pushes it up and out. The adapter says where sections start (PinnedHeaderAdapter) and
 * calls configureHeaderView as the list scrolls.
 */
public class PinnedHeaderListView extends ListView {
	/**
	 * Any state other than GONE makes dispatchDraw paint the header; PUSHED_UP also lets it slide
	 * up with the next section's first row.
	 */
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	public interface PinnedHeaderAdapter {
		/** One of the PINNED_HEADER_ states while the given row is at the top. */
		int getPinnedHeaderState(int position);

		/** Shows the section of the given row in the header. */
		void configurePinnedHeader(View header, int position);
	}

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that does not implement PinnedHeaderAdapter leaves mAdapter null, and
		// configureHeaderView then returns at once.
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			// Runs after every layout, so the header always matches the first visible row.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		int state = mAdapter.getPinnedHeaderState(position);
		mHeaderViewVisible = state != PINNED_HEADER_GONE;
		if (!mHeaderViewVisible) {
			return;
		}
		int y = 0;
		View first = getChildAt(0);
		if (state == PINNED_HEADER_PUSHED_UP && first != null && first.getBottom() < mHeaderView.getHeight()) {
			// The pushed-up header's bottom follows the first row's bottom: a 40 px header over a
			// row ending at 25 px gets y = -15, spanning -15 to 25.
			y = first.getBottom() - mHeaderView.getHeight();
		}
		mAdapter.configurePinnedHeader(mHeaderView, position);
		mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight() + y);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
