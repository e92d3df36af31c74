package com.drabetro.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.drabetro.android.SplashActivity;

import stubs.server.NewsServer;

/**
 * The host's part for the tests: the stub news server on 127.0.0.1:80, a mounted card, and ways to
 * run screens as the system would while their workers reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	protected static NewsServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = NewsServer.start(80);
		}
	}

	@Before
	public void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Idles the main looper until the condition holds, waiting at most 20 s of real time. */
	public static void waitFor(String what, BooleanSupplier condition) {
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
				return;
			}
		}
	}

	/** The next screen the activity started, waiting for it. */
	public static Intent nextStarted(String what, final Activity activity) {
		waitFor(what, () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts the screen the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the launcher until it opens the main tab screen, and returns that screen. */
	public static <T extends Activity> T startApp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		return open(nextStarted("the main screen", splash));
	}
}
