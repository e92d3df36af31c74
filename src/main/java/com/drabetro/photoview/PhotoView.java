/*
 * Zooms and pans the picture through one Matrix that the view owns. fit resets the matrix to the
 * centred fit and records that scale; pinch and double tap go through zoomTo, and drags translate
 * the matrix directly. After each change, apply maps the picture's bounds through the matrix and
 * shifts the picture so it is either centred or shows no gap at an edge. Scale is always measured
 * against the fitted scale, so 1 means fitted and MAX_SCALE means three times that. Control of the
 * touch stream passes to and from the parent through requestDisallowInterceptTouchEvent.
 */
package com.drabetro.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放图片. An ImageView that fits its picture centred, zooms with a pinch (up to 3 times) or a
 * double tap, and moves the zoomed picture with a drag. A drag that reaches the picture's edge
 * is left to the parent, so the picture pager can turn the page.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;
	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();
	/**
	 * Reused scratch array for Matrix.getValues, so reading the scale allocates nothing.
	 */
	private final float[] mValues = new float[9];
	// Scale of the picture when it just fits the view
	private float mFitScale = 1f;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				// Once a pinch is under way, the parent may not take the gesture for paging.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A zoomed picture returns to the fit, and a fitted one jumps to MAX_SCALE around
				// the tap. zoomTo then clamps the scale and re-centres the picture.
				zoomTo(getScale() > 1f ? 1f : MAX_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mMatrix.postTranslate(-distanceX, -distanceY);
				// A sideways push means the picture is at its left or right edge, so the parent
				// may intercept again and turn the page.
				if (apply()) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A zoomed picture keeps the drag from the pager until it reaches its edge
		if (event.getAction() == MotionEvent.ACTION_DOWN && getScale() > 1f) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/** Fits the picture in the view, centred, and drops any zoom. */
	private void fit() {
		Drawable d = getDrawable();
		// Also reached from ImageView's constructor, before this class's fields are set
		if (mMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// CENTER keeps the picture's ratio, so the smaller of the two ratios wins. For example, a
		// 200x100 picture in a 400x400 view gets scale 2, becomes 400x200 and sits 100 pixels
		// down.
		mMatrix.setRectToRect(mRect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mMatrix.getValues(mValues);
		// The fit is uniform, so MSCALE_X alone gives the scale, and getScale divides by it.
		mFitScale = mValues[Matrix.MSCALE_X];
		setImageMatrix(mMatrix);
	}

	/** The zoom against the fitted picture: 1 when it just fits. */
	private float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X] / mFitScale;
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		// The target is clamped to the range 1 to MAX_SCALE and turned into a factor relative to
		// the current zoom. At zoom 2, a target of 5 gives a factor of 3/2 = 1.5.
		float factor = Math.max(1f, Math.min(MAX_SCALE, scale)) / getScale();
		mMatrix.postScale(factor, factor, focusX, focusY);
		apply();
	}

	/**
	 * Keeps the picture on screen: centred along a side where it is smaller than the view, else
	 * with no gap at its edges. Returns true when it had to be pushed back sideways.
	 */
	private boolean apply() {
		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// mRect now holds the picture's bounds on screen under the current matrix.
		mMatrix.mapRect(mRect);
		float dx = offset(mRect.left, mRect.right, getWidth());
		mMatrix.postTranslate(dx, offset(mRect.top, mRect.bottom, getHeight()));
		setImageMatrix(mMatrix);
		// Only the horizontal push is reported, since pages turn sideways.
		return dx != 0;
	}

	private static float offset(float start, float end, int size) {
		// If the picture fits along this side, the shift moves its midpoint to size/2. A picture
		// spanning 50 to 150 in a 300 view gets (300-150-50)/2 = 50 and then spans 100 to 200.
		if (end - start <= size) {
			return (size - end - start) / 2;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}
}
