/*
 * A vertical layout that turns an over-pull of its first AdapterView child into a header or footer
 * refresh. onInterceptTouchEvent takes a gesture only when the move is vertical and the list sits
 * at the matching end. onTouchEvent then scrolls this layout by half the pull, and on release
 * either snaps back or parks one strip open and calls the listener. mState, shared by these
 * methods, blocks new pulls while a refresh runs until a complete call resets it; mHold blocks
 * them separately. dispatchDraw picks and places the hint from the scroll and the state.
 */
package com.drabetro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.drabetro.rmlt.R;

/**
 * 下拉刷新、上拉加载. A vertical LinearLayout around the list from the layout: pulling the list down
 * past its first row calls the header listener, pulling it up past its last row calls the footer
 * listener. The content scrolls by the pull, and the hint is drawn in the strip it uncovers.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * PULL_DOWN or PULL_UP is fixed when the intercept takes a gesture. REFRESHING lasts until
	 * onHeaderRefreshComplete or onFooterRefreshComplete.
	 */
	private static final int IDLE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	private static final int REFRESHING = 3;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private AdapterView<?> mAdapterView;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// Height of the hint strip; a pull past it refreshes on release
	private final int mBarHeight;
	private final int mTouchSlop;
	private int mState = IDLE;
	// true while HoldToRefresh keeps the list still for an adapter change
	private boolean mHold;
	private float mDownX;
	private float mDownY;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// 60 dp; for example, density 2 gives 120 px, which takes 240 px of finger travel at half
		// speed before a release refreshes.
		mBarHeight = (int) (60 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPaint.setColor(Color.GRAY);
		mPaint.setTextSize(15 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first AdapterView child is tracked. With none, no gesture is ever intercepted.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
				break;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// While held or refreshing, every touch passes to the children untouched.
		if (mAdapterView == null || mHold || mState == REFRESHING) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getX();
			mDownY = e.getY();
			// A new down clears any state left by a gesture the children kept.
			mState = IDLE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - mDownY;
			// Only a mainly vertical move past the touch slop is a pull, so the slide gallery in a
			// list header keeps its sideways swipes.
			if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(e.getX() - mDownX)) {
				break;
			}
			// A pull needs a listener for its direction; with no header listener, a downward drag
			// at the top stays with the list.
			if (dy > 0 && mOnHeaderRefreshListener != null && isListAtTop()) {
				mState = PULL_DOWN;
			} else if (dy < 0 && mOnFooterRefreshListener != null && isListAtBottom()) {
				mState = PULL_UP;
			}
			if (mState != IDLE) {
				// The origin moves to the takeover point, so the slop distance already travelled
				// is not added to the scroll.
				mDownY = e.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Without a pull in progress the event is left unhandled.
		if (mState != PULL_DOWN && mState != PULL_UP) {
			return false;
		}
		// The content follows half the finger's way
		int offset = (int) ((e.getY() - mDownY) / 2);
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Negative scrollY uncovers the strip above and positive the strip below. The max and
			// min keep a pull from crossing zero into the other end; for example, a header pull
			// 100 px down gives offset 50 and scrollY -50.
			scrollTo(0, mState == PULL_DOWN ? -Math.max(offset, 0) : -Math.min(offset, 0));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel always snaps back. A short pull also snaps back: for example, scrollY -50
			// against a 120 px bar.
			if (Math.abs(getScrollY()) < mBarHeight || e.getAction() == MotionEvent.ACTION_CANCEL) {
				mState = IDLE;
				scrollTo(0, 0);
			} else if (getScrollY() < 0) {
				mState = REFRESHING;
				// Parks exactly one strip open, so the refreshing hint stays visible until a
				// complete call.
				scrollTo(0, -mBarHeight);
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else {
				mState = REFRESHING;
				scrollTo(0, mBarHeight);
				mOnFooterRefreshListener.onFooterRefresh(this);
			}
			invalidate();
			break;
		}
		return true;
	}

	private boolean isListAtTop() {
		// An empty list counts as at the top. Otherwise item 0 must be shown with its top no
		// higher than the list's top padding.
		View first = mAdapterView.getChildAt(0);
		return first == null || (mAdapterView.getFirstVisiblePosition() == 0
				&& first.getTop() >= mAdapterView.getPaddingTop());
	}

	private boolean isListAtBottom() {
		// With no children, getChildAt(-1) returns null, so an empty list also counts as at the
		// bottom.
		int count = mAdapterView.getChildCount();
		View last = mAdapterView.getChildAt(count - 1);
		return last == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int scrollY = getScrollY();
		// Nothing is uncovered at rest, so no hint is drawn.
		if (scrollY == 0) {
			return;
		}
		String hint;
		if (mState == REFRESHING) {
			hint = getContext().getString(R.string.views_refreshing);
		} else if (Math.abs(scrollY) >= mBarHeight) {
			hint = getContext().getString(scrollY < 0 ? R.string.views_release : R.string.views_release_load);
		} else {
			hint = getContext().getString(scrollY < 0 ? R.string.views_pull_down : R.string.views_pull_up);
		}
		// Drawn in content coordinates: above the top edge for the header, below the bottom for
		// the footer, in the strip the scroll uncovers.
		float y = scrollY < 0 ? scrollY / 2f : getHeight() + scrollY / 2f;
		// Shifting by half of ascent plus descent centres the text's height on y instead of
		// putting its baseline there.
		canvas.drawText(hint, getWidth() / 2f, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
	}

	/**
	 * Closes the header. Returns false only while the list is held for an adapter change.
	 */
	public boolean onHeaderRefreshComplete() {
		return complete();
	}

	/**
	 * Closes the footer. Returns false only while the list is held for an adapter change.
	 */
	public boolean onFooterRefreshComplete() {
		return complete();
	}

	/**
	 * Resets even while held, but returns the hold so the caller knows pulls stay blocked until
	 * releaseToRefresh.
	 */
	private boolean complete() {
		mState = IDLE;
		scrollTo(0, 0);
		invalidate();
		return !mHold;
	}

	/**
	 * Keeps pulls off while the list's adapter changes; releaseToRefresh lets them in again.
	 */
	public void HoldToRefresh() {
		mHold = true;
	}

	/**
	 * Back to the idle state, ready for the next pull.
	 */
	public void releaseToRefresh() {
		mHold = false;
		// A running refresh keeps its strip open; only the hold is lifted.
		if (mState != REFRESHING) {
			mState = IDLE;
			scrollTo(0, 0);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public static interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public static interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
