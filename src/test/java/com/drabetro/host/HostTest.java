/*
 * Shared base for the Robolectric tests. It keeps one stub server in a static field across every
 * test class, mounts the external card before each test, and offers helpers that stand in for the
 * user and the system. Waiting is done by polling: waitFor idles the main looper and sleeps until
 * a condition holds. The worker checks scan live threads' stacks for a screen's nested classes.
 * open, startApp, nextStarted, rightPanel and app chain into full navigation, each taking the
 * intent the last screen started. After each test the home's workers are drained so none outlives
 * it.
 */
package com.drabetro.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroActivity;
import com.drabetro.android.DrabeTroHome;
import com.drabetro.android.DrabeTroHomeRightFragmentActivity;
import com.drabetro.android.SplashActivity;
import com.drabetro.model.AppsModel;
import com.drabetro.rmlt.R;

import stubs.server.NewsServer;

/**
 * The host's part for the tests: the stub news server on 127.0.0.1:80, a mounted card, and ways to
 * run screens as the system would while their workers reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	/**
	 * Static, so the server started for the first test class stays up for the rest, and serverDown
	 * replaces it.
	 */
	protected static NewsServer server;
	/**
	 * The network that was active the last time online(false) ran, set back by online(true).
	 */
	private static NetworkInfo network;

	@BeforeClass
	public static void startServer() {
		// Started only once per JVM, and later test classes reuse it.
		if (server == null) {
			server = NewsServer.start(80);
		}
	}

	@Before
	public void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A test ends only when the home's workers have: none of them runs on into the next test. */
	@After
	public void endHomeWorkers() {
		waitForWorkers(DrabeTroHome.class);
	}

	/**
	 * Runs the step with the news server stopped, as when it can't be reached, then starts it anew.
	 * The home's loads end first, so none of them fails (and toasts) during the step.
	 */
	public static void serverDown(Runnable step) {
		waitForWorkers(DrabeTroHome.class);
		server.stop();
		try {
			step.run();
		} finally {
			// Restarted in finally, so a failing step still leaves a server running for later
			// tests.
			server = NewsServer.start(80);
		}
	}

	/** Runs the step and fails if a thread died of an exception meanwhile. */
	public static void noCrash(Runnable step) {
		Throwable[] crash = { null };
		// The default handler sees a death on any thread, and the array keeps the last exception.
		// It is reset to null afterwards, not to any handler set before.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			step.run();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		// Checked after the step, so only a crash during the step fails the test.
		assertNull(crash[0]);
	}

	/** Idles the main looper until the condition holds, waiting at most 20 s of real time. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The limit is wall-clock time, not looper time. Each round idles the looper, tests the
		// condition, then sleeps 50 ms so background threads can progress.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait without failing, whether or not the condition has
				// held.
				return;
			}
		}
	}

	/**
	 * Idles the main looper until no thread runs the screen's own code (its workers, and any new
	 * thread still starting or ending: only java.lang.Thread on its stack) and then no message is
	 * due. The threads are taken from their group, which holds a thread from start() to its end, and
	 * are looked at first, since an ended one has already sent its messages.
	 */
	public static void waitForWorkers(Class<?> screen) {
		waitFor(screen.getSimpleName() + "'s workers", () -> !working(screen) && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Waits until the screen's workers have ended, running none of what they sent the main thread. */
	public static void workersEnded(Class<?> screen) {
		long end = System.currentTimeMillis() + 20000;
		// Unlike waitFor, this never idles the main looper, so whatever the workers posted stays
		// queued.
		while (working(screen)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + screen.getSimpleName() + "'s workers");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Once the screen's workers have ended, and before the main thread runs what they sent, the
	 * list (or gallery) still knows every row its adapter has: rows change on the main thread only.
	 */
	public static void listedOnMainThread(AdapterView<?> list, Class<?> screen) {
		workersEnded(screen);
		// The adapter's count and the list's own count match only if no row change has reached the
		// list off the main thread.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	private static boolean working(Class<?> screen) {
		// Sized above activeCount with slack, since enumerate silently drops threads that don't
		// fit in the array.
		Thread[] threads = new Thread[Thread.activeCount() * 2 + 10];
		int n = Thread.currentThread().getThreadGroup().enumerate(threads);
		return Arrays.stream(threads, 0, n).anyMatch(t -> worker(t, screen));
	}

	private static boolean worker(Thread thread, Class<?> screen) {
		StackTraceElement[] stack = thread.getStackTrace();
		// A default-named thread whose stack holds only Thread frames counts as starting or
		// ending. Otherwise, any frame from a class nested in the screen (a name with $) counts,
		// while frames of the screen's top-level class alone do not.
		return thread.getName().startsWith("Thread-") && Arrays.stream(stack).allMatch(f -> f.getClassName().equals(Thread.class.getName()))
				|| Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(screen.getName() + "$"));
	}

	/** The next screen the activity started, waiting for it. */
	public static Intent nextStarted(String what, final Activity activity) {
		// peek leaves the intent queued and the get after the wait removes it, so a second call
		// waits for the next start.
		waitFor(what, () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts the screen the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through create to resume and makes it visible.
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the launcher until it opens the main tab screen, and returns that screen. */
	public static <T extends Activity> T startApp() {
		// The splash screen starts the main screen by itself, and that intent is taken and opened.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		return open(nextStarted("the main screen", splash));
	}

	/** Starts the app without a network: "cancel" on the network dialog opens the main screen. */
	public static <T extends Activity> T startOffline() {
		online(false);
		// Reset so that a dialog left from an earlier test can't stand for this one.
		ShadowAlertDialog.reset();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor("the network dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		return open(nextStarted("the main screen", splash));
	}

	/** Switches the device's network off, or back on to the one it had. */
	public static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (!on) {
			// Saved only when switching off. Switching on sets back whatever was saved last.
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** Opens a screen from the main screen's left sliding menu. */
	public static <T extends Activity> T fromMenu(DrabeTroActivity main, int item) {
		main.getSlidingMenu().showMenu();
		main.findViewById(item).performClick();
		return open(nextStarted("the menu's screen", main));
	}

	/** The right panel, as the home screen's top-right button opens it. */
	public static DrabeTroHomeRightFragmentActivity rightPanel() {
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		home.findViewById(R.id.send_btn).performClick();
		return open(nextStarted("the right panel", home));
	}

	/** Taps bottom button i and returns the tab's screen, found by a view of its layout. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(Activity main, int i, int viewId) {
		((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(i).performClick();
		// The tab's view belongs to the tab's activity, so that view's context is the tab screen.
		return (T) ((TabHost) main.findViewById(R.id.mytabhost)).getCurrentView().findViewById(viewId).getContext();
	}

	/** Taps the grid icon whose url is given; returns the screen it starts. */
	public static Intent app(Activity screen, String url) {
		GridView grid = (GridView) screen.findViewById(R.id.app_square_gridview);
		waitFor("the apps", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Every icon with the url is clicked. The intent returned is the first one started, or
			// null if none was.
			if (url.equals(((AppsModel) grid.getAdapter().getItem(i)).getUrl())) {
				grid.getAdapter().getView(i, null, grid).findViewById(R.id.ivAppIcon).performClick();
			}
		}
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The text of the screen's text view with this id. */
	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The text of the text view with this id inside the view. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Waits for the toast with this text. */
	public static void toast(String text) {
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A picture file at the path, as a camera or album gives it. */
	public static File png(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 120x90 ARGB bitmap written as PNG at full quality. mkdirs runs first so a fresh
			// path works.
			Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
