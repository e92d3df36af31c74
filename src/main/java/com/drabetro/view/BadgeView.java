/*
 * Lays a red count badge over another view. The constructor styles the badge and leaves it gone,
 * then moves the target into a new FrameLayout that takes the target's index and layout params in
 * its parent, and adds the badge to that frame above the target. setBadgePosition works only
 * through FrameLayout gravity, so it needs the badge already inside that frame. show and hide only
 * switch visibility.
 */
package com.drabetro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 评论数角标: a red count badge laid over a target view. The target is wrapped in a FrameLayout
 * that takes its place and layout params in its parent; the badge sits in that frame. Hidden
 * until show().
 */
public class BadgeView extends TextView {
	/** Position 6: the top right corner of the target, flush with its edges. */
	public static final int POSITION_TOP_RIGHT = 6;

	public BadgeView(Context context, View target) {
		super(context);
		// 3 dp in pixels; for example, density 2 gives 6 px of side padding and a 12 px corner
		// radius.
		int pad = (int) (3 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		setSingleLine(true);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(pad * 2);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);

		// The target must already have a ViewGroup parent. Its index and params are read before
		// removal so the frame can take exactly the same slot.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the target, so the badge draws on top of it.
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Must come after the addView above: before it, getLayoutParams would hold no FrameLayout
		// params to cast.
		setBadgePosition(POSITION_TOP_RIGHT);
	}

	public void setBadgePosition(int position) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		// Any value other than POSITION_TOP_RIGHT centres the badge over the target.
		params.gravity = position == POSITION_TOP_RIGHT ? Gravity.TOP | Gravity.RIGHT : Gravity.CENTER;
		setLayoutParams(params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
