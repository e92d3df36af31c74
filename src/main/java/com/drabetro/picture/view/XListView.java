/*
 * Turns raw finger movement into header and footer state. onTouchEvent tracks the vertical step
 * between events: at the top of the list it grows the zero-height header by a damped step, and at
 * the bottom it adds any upward pull to the footer's count. On release, the header either snaps to
 * mTrigger and sets mRefreshing before calling onRefresh, or it closes. A footer pull past
 * mTrigger calls startLoadMore. mRefreshing and mLoading stay set until the owner calls
 * stopRefresh or stopLoadMore, which blocks repeated requests in between.
 */
package com.drabetro.picture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.rmlt.R;

/**
 * 瀑布流ListView: a list whose header opens as the first row is pulled down (released far enough,
 * it asks the listener to refresh) and whose footer loads more, on a tap or a pull up past the
 * last row. stopRefresh / stopLoadMore close them again.
 */
public class XListView extends ListView {
	private final TextView mHeader;
	private final TextView mFooter;
	// Pull past this opens the header for a refresh, or loads more at the footer
	private final int mTrigger;
	private IXListViewListener mListener;
	private boolean mPullLoadEnable;
	private boolean mRefreshing;
	private boolean mLoading;
	private String mRefreshTime;
	private float mLastY = -1;
	private float mFooterPull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels; at a density of 2 this is 120.
		mTrigger = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// The header starts at height 0 and cannot be selected, so it stays unseen until pulled.
		addHeaderView(mHeader, null, false);
		setHeaderDividersEnabled(false);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setMinHeight(mTrigger);
		mFooter.setText(R.string.views_load_more);
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		// The footer is added or removed only when the setting changes, so repeated calls never
		// add it twice.
		if (enable && !mPullLoadEnable) {
			addFooterView(mFooter, null, false);
		} else if (!enable && mPullLoadEnable) {
			removeFooterView(mFooter);
		}
		mPullLoadEnable = enable;
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
		// Reapplies the current height so the hint shows the new time at once.
		setHeaderHeight(mHeader.getLayoutParams().height);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText(R.string.views_load_more);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeader.getLayoutParams().height;
			// Once the header is partly open, upward moves (negative dy) also take this branch and
			// shrink it, and setHeaderHeight stops the shrinking at 0.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				// The header opens at about half the finger's way
				setHeaderHeight((int) (height + dy / 1.8f));
				// Keeps the header row in view while it is resized.
				setSelection(0);
			} else if (mPullLoadEnable && !mLoading && getLastVisiblePosition() == getCount() - 1) {
				// Moving up gives a negative dy, so the pull grows by the distance moved up and
				// never falls below 0.
				mFooterPull = Math.max(0, mFooterPull - dy);
				mFooter.setText(mFooterPull > mTrigger ? R.string.views_release_load : R.string.views_load_more);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The header is held open at exactly mTrigger while the refresh runs.
			if (!mRefreshing && mHeader.getLayoutParams().height > mTrigger) {
				mRefreshing = true;
				setHeaderHeight(mTrigger);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			if (mFooterPull > mTrigger) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		}
		// The list still receives every event, so ordinary scrolling continues.
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) mHeader.getLayoutParams();
		// Negative heights from an upward drag are clamped to 0, and the hint then asks the user
		// to pull down.
		params.height = Math.max(0, height);
		mHeader.setLayoutParams(params);
		String hint = getContext().getString(mRefreshing ? R.string.views_refreshing
				: params.height > mTrigger ? R.string.views_release : R.string.views_pull_down);
		if (mRefreshTime != null) {
			hint += "\n" + getContext().getString(R.string.views_refresh_time, mRefreshTime);
		}
		mHeader.setText(hint);
	}

	private void startLoadMore() {
		// Ignores taps and pulls while a load is already running.
		if (mLoading) {
			return;
		}
		mLoading = true;
		mFooter.setText(R.string.views_refreshing);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
