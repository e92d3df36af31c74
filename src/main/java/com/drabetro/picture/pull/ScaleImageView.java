/*
 * Sizes itself from the width its parent offers and the picture's stored ratio, so the row height
 * is known before the bitmap arrives.
 */
package com.drabetro.picture.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 瀑布流图片: takes the width it is given and the height that keeps the picture's own ratio, set
 * by setImageWidth/setImageHeight before the picture loads.
 */
public class ScaleImageView extends ImageView {
	private int imageWidth;
	private int imageHeight;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int width) {
		imageWidth = width;
		requestLayout();
	}

	public void setImageHeight(int height) {
		imageHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until both sizes are positive, the view measures as a normal ImageView.
		if (imageWidth <= 0 || imageHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height keeps the picture's ratio. A 400x300 picture given 200 pixels of width is
		// measured 200x150, and integer division drops any fraction.
		setMeasuredDimension(width, width * imageHeight / imageWidth);
	}
}
