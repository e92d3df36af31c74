/*
 * Shared static steps for the picture, video and topic tests, which reach HostTest through this
 * class: a synthetic finger drag, a tap on a list row found by its content id, and checks of the
 * latest toast and of the screen and content id that an intent asks for.
 */
package com.drabetro.android;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.drabetro.host.HostTest;
import com.drabetro.model.News;

/** Steps of the picture, video and topic tests: pulls, rows, toasts, what a tap opens. */
public abstract class MediaTest extends HostTest {

	/** A finger drawn dy pixels down (up when negative) over the view. */
	public static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// A pull down starts near the top (y 10) and a pull up lower down (y 400), so the finger
		// stays on the view in both directions.
		int y = dy > 0 ? 10 : 400;
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Six events 20 ms apart: y moves a quarter of dy on each of moves 1 to 4, and the up
			// event repeats the last position. For example, dy = 200 gives 10, 60, 110, 160, 210,
			// 210; the division is by integers, so it truncates.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 50, y + dy * Math.min(i, 4) / 4, 0));
		}
	}

	/** Taps the list row of the news item with that content id. */
	public static void tapRow(ListView list, int contentid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items that are not News, such as headers, are skipped.
			if (item instanceof News && ((News) item).getContentid() == contentid) {
				// The row view is built through getView with no view to reuse, so the tap also
				// works for a row that is scrolled off screen.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + contentid);
	}

	public static void assertToast(int message) {
		assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
	}

	public static void assertOpens(Class<?> screen, int contentid, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// A missing contentid extra reads as 0.
		assertEquals(contentid, intent.getIntExtra("contentid", 0));
	}
}
