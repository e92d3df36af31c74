package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.drabetro.host.HostTest;
import com.drabetro.model.News;
import com.drabetro.rmlt.R;

/** Steps of the picture, video and topic tests: tabs, the network switch, pulls. */
public abstract class MediaTest extends HostTest {
	private static NetworkInfo network;

	/** Taps bottom button i and returns the tab's screen, found by a view of its layout. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(Activity main, int i, int viewId) {
		((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(i).performClick();
		return (T) ((TabHost) main.findViewById(R.id.mytabhost)).getCurrentView().findViewById(viewId).getContext();
	}

	/** Switches the device's network off, or back on. */
	public static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		network = on ? network : cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** Starts the app without a network: "cancel" on the network dialog opens the main screen. */
	public static <T extends Activity> T startOffline() {
		online(false);
		ShadowAlertDialog.reset();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor("the network dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		return open(nextStarted("the main screen", splash));
	}

	/** A finger drawn dy pixels down (up when negative) over the view. */
	public static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		int y = dy > 0 ? 10 : 400;
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 50, y + dy * Math.min(i, 4) / 4, 0));
		}
	}

	/** Taps the list row of the news item with that content id. */
	public static void tapRow(ListView list, int contentid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof News && ((News) item).getContentid() == contentid) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + contentid);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static void assertToast(int message) {
		assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
	}

	public static void assertOpens(Class<?> screen, int contentid, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(contentid, intent.getIntExtra("contentid", 0));
	}
}
