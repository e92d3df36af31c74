package com.drabetro.stub.slidingmenu;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a sliding menu library (none is served): a small working replacement. It holds the
 * screen's content above a menu on the left; showMenu() or a swipe to the right (while the touch
 * mode above is TOUCHMODE_FULLSCREEN, not TOUCHMODE_NONE) slides the content aside to show the
 * menu, and a tap on the content's visible edge or a swipe back to the left closes it. Swipes
 * that start on an ignored view stay with that view.
 */
public class SlidingMenu extends ViewGroup {

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	private View mMenu;
	private View mContent;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private final List<View> mIgnoredViews = new ArrayList<View>();
	private OnOpenListener mOnOpenListener;
	private boolean mMenuShowing = false;
	private final int mTouchSlop;
	// 当前手势
	private float mDownX, mDownY, mStartOffset;
	private boolean mTracking, mDragging, mTapCloses;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The menu lies behind the content, so it is always the first child. */
	public void setMenu(View menu) {
		mMenu = menu;
		addView(menu, 0);
		menu.setVisibility(View.INVISIBLE);
	}

	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOnOpenListener = listener;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void addIgnoredView(View v) {
		mIgnoredViews.add(v);
	}

	/**
	 * The content jumps straight to its place here, whereas the library's SlidingMenu.showMenu()
	 * scrolls it over with an animation.
	 */
	public void showMenu() {
		boolean wasShowing = mMenuShowing;
		mMenuShowing = true;
		setOffset(getMenuWidth());
		if (!wasShowing && mOnOpenListener != null) {
			mOnOpenListener.onOpen();
		}
	}

	public void showContent() {
		mMenuShowing = false;
		setOffset(0);
	}

	// 菜单占屏幕宽度的五分之四
	private int getMenuWidth() {
		// The library's SlidingMenu sets this width through setBehindOffset or setBehindWidth
		// instead of fixing it.
		return getWidth() * 4 / 5;
	}

	private void setOffset(float offset) {
		if (mContent != null) {
			mContent.setTranslationX(offset);
		}
		if (mMenu != null) {
			mMenu.setVisibility(mMenuShowing || offset > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(width * 4 / 5, MeasureSpec.EXACTLY), heightSpec);
		}
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mMenu != null) {
			mMenu.layout(0, 0, mMenu.getMeasuredWidth(), b - t);
		}
		if (mContent != null) {
			mContent.layout(0, 0, r - l, b - t);
		}
		// The width may have been unknown when the menu was shown.
		if (!mDragging) {
			setOffset(mMenuShowing ? getMenuWidth() : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mContent == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartOffset = mContent.getTranslationX();
			mDragging = false;
			if (mMenuShowing) {
				// While the menu shows, the content's visible edge only closes it.
				mTracking = true;
				mTapCloses = mDownX >= mStartOffset;
				return mTapCloses;
			}
			mTapCloses = false;
			mTracking = mTouchModeAbove == TOUCHMODE_FULLSCREEN && !isOnIgnoredView(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			return mTracking && startDrag(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTracking || mContent == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				float offset = mStartOffset + ev.getX() - mDownX;
				setOffset(Math.max(0, Math.min(getMenuWidth(), offset)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			if (mDragging) {
				mDragging = false;
				if (mContent.getTranslationX() > getMenuWidth() / 2) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mTapCloses) {
				showContent();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * A drag starts once the finger has moved further sideways than up or down, towards opening
	 * when the menu is hidden and towards closing when it shows.
	 */
	private boolean startDrag(MotionEvent ev) {
		if (!mDragging) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && (mMenuShowing ? dx < 0 : dx > 0)) {
				mDragging = true;
				mDownX = ev.getX();
			}
		}
		return mDragging;
	}

	private boolean isOnIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : mIgnoredViews) {
			if (!v.isShown()) {
				continue;
			}
			v.getDrawingRect(rect);
			try {
				offsetDescendantRectToMyCoords(v, rect);
			} catch (IllegalArgumentException e) {
				// 不在本视图内
				continue;
			}
			if (rect.contains((int) ev.getX(), (int) ev.getY())) {
				return true;
			}
		}
		return false;
	}
}
