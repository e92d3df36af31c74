/*
 * Robolectric tests of the main tabbed screen: the tab bar built from stored splash data, the
 * sliding menu that a swipe opens only on the first tab, the dialog for a tab that cannot open,
 * the fallback to default tabs, the two-press Back exit and passing other keys on. Each test
 * starts either through startApp or through offlineMain, which must store its splash data before
 * the screen starts, since the screen reads it while building the tabs. The helpers find the
 * current tab's Activity through the context of its content view, and they drive synthetic touch
 * and key events. After key events they idle the main looper so that posted work such as toasts
 * has run before the asserts.
 */
package com.drabetro.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.drabetro.host.HostTest;
import com.drabetro.model.SplashData;
import com.drabetro.rmlt.R;
import com.drabetro.tool.Tool;

public class DrabeTroActivityTest extends HostTest {

	@Test
	public void tabsFromConfigShowTheirScreensAndOnlyTheFirstSlides() {
		DrabeTroActivity main = startApp();
		// The data startApp uses gives five tabs, one more than the four defaults checked below.
		assertEquals("资讯 图片 视频 专题 爆料", tabs(main));
		assertTrue(current(main) instanceof DrabeTroHome);
		assertTrue(swipeOpensMenu(main));
		// Closes the menu the swipe opened, so the later swipe on the video tab starts from a
		// closed menu and its result depends only on the tab.
		main.getSlidingMenu().showContent();
		assertTrue(tab(main, 2, R.id.title_tv) instanceof DrabeTroVideos);
		assertFalse(swipeOpensMenu(main));
	}

	@Test
	public void tabThatCannotOpenShowsFuntionCantUse() throws Exception {
		// The second menu entry, with weiboEnabled set to 0, is the tab that cannot open, so
		// clicking its button shows the dialog instead of a screen.
		DrabeTroActivity main = offlineMain("{'weiboEnabled':0,'menuArray':[{'name':'资讯','url':'app:news'},{'name':'微博','url':'app:weibo'}]}");
		((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.FuntionCantUse), shadowOf(dialog).getMessage());
	}

	@Test
	public void brokenOrEmptyMenusGiveTheDefaults() throws Exception {
		// Three broken inputs: menuArray as a string holding cut-off JSON, an array whose entries
		// have an unsupported url or no url, and an empty array; each falls back to the same four
		// tabs.
		assertEquals("资讯 图片 视频 专题", tabs(offlineMain("{'menuArray':'[{'}")));
		assertEquals("资讯 图片 视频 专题", tabs(offlineMain("{'menuArray':[{'name':'活动','url':'app:activity'},{'name':'投票'}]}")));
		assertEquals("资讯 图片 视频 专题", tabs(offlineMain("{'menuArray':[]}")));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheTabScreens() throws Exception {
		// a user's taps put the device in touch mode, where a tab's content, not its button, takes the focus
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		DrabeTroActivity main = startApp();
		backTwice(main);
		// Switches to the fifth tab (index 4) so that the double press is also checked on a screen
		// other than the first.
		tab(main, 4, R.id.title_tv);
		backTwice(main);
		// With only a video entry in the menu, the video screen is the first and current tab, so
		// Back is checked on a first tab other than home.
		main = offlineMain("{'menuArray':[{'name':'视频','url':'app:video'}]}");
		assertTrue(current(main) instanceof DrabeTroVideos);
		backTwice(main);
	}

	@Test
	public void tabScreensPassOnKeysOtherThanBack() {
		DrabeTroActivity main = startApp();
		// Checks tabs 0 to 3, the four default screens.
		for (int i = 0; i <= 3; i++) {
			assertTrue(passesOn(tab(main, i, R.id.title_tv)));
		}
	}

	/** Whether the screen leaves the volume key to the system. */
	static boolean passesOn(Activity screen) {
		// onKeyDown returns false when the screen does not consume the key, which leaves it to the
		// system.
		return !screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
	}

	/**
	 * Back reaches the current tab's screen through the focus, which the screen's workers may move:
	 * it is pressed once they have ended. Its second press finishes that screen, which on a device
	 * finishes the host too (Activity.finishFromChild); Robolectric's finish does not pass it on.
	 */
	private static void backTwice(DrabeTroActivity main) {
		Activity tab = current(main);
		// Waits for the screen's workers first, because they can move the focus, and the focus
		// check below needs them finished.
		waitForWorkers(tab.getClass());
		assertTrue(tab.getWindow().getDecorView().hasFocus());
		// Clears earlier toasts so that the next assertion sees only the toast from this first
		// press.
		ShadowToast.reset();
		back(main);
		assertEquals(main.getString(R.string.AgainToExit), ShadowToast.getTextOfLatestToast());
		assertFalse(tab.isFinishing());
		back(main);
		assertTrue(tab.isFinishing());
	}

	private static void back(DrabeTroActivity main) {
		// Both the down and the up event go through the host's dispatchKeyEvent, which routes them
		// to the focused tab screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main screen opened by "cancel" on the offline splash's network dialog, on this stored data. */
	private static DrabeTroActivity offlineMain(String splashJson) throws Exception {
		// The data must be stored before startOffline, because the screen reads it when it builds
		// the tabs.
		Tool.storeSplashData(RuntimeEnvironment.getApplication(), new SplashData(new JSONObject(splashJson)));
		return startOffline();
	}

	private static Activity current(DrabeTroActivity main) {
		View view = ((TabHost) main.findViewById(R.id.mytabhost)).getCurrentView();
		// The tab's content view is inflated by that tab's Activity, so the context of its title
		// view is the screen itself.
		return (Activity) view.findViewById(R.id.title_tv).getContext();
	}

	private static boolean swipeOpensMenu(DrabeTroActivity main) {
		ViewGroup menu = main.getSlidingMenu();
		// Touches down 5 px from the left edge, then moves to 40 px and to 70% of the width, 50 ms
		// apart, at half the height. For example, a width of 480 gives x values of 5, 40, 336 and
		// 336.
		long t = SystemClock.uptimeMillis();
		float y = menu.getHeight() / 2;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] xs = { 5, 40, menu.getWidth() * 0.7f, menu.getWidth() * 0.7f };
		for (int i = 0; i < actions.length; i++) {
			menu.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], xs[i], y, 0));
		}
		// The menu counts as open when the sliding menu's first child has become visible.
		return menu.getChildAt(0).getVisibility() == View.VISIBLE;
	}

	private static String tabs(DrabeTroActivity main) {
		RadioGroup group = (RadioGroup) main.findViewById(R.id.main_radio);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			// Joins the tab buttons' labels with single spaces in bar order, so four tabs give
			// three spaces.
			shown.append(i == 0 ? "" : " ").append(((TextView) group.getChildAt(i)).getText());
		}
		return shown.toString();
	}
}
