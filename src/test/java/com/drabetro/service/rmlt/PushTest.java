/*
 * Checks the push path under Robolectric: the home screen starts PushService, and an item queued
 * for this device on the news server becomes one notification. Tapping that notification opens the
 * item, either straight away or through the splash screen, depending on what the faked
 * ActivityManager reports as running. A second test sends the boot broadcast with push on and then
 * off, and checks whether the started service stops itself.
 */
package com.drabetro.service.rmlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.drabetro.android.DrabeTroActivity;
import com.drabetro.android.DrabeTroArticaleDetail;
import com.drabetro.android.SplashActivity;
import com.drabetro.host.HostTest;

/** J46: pushes become notifications whose tap opens the item; the push service at boot. */
public class PushTest extends HostTest {
	static final String APP = "com.drabetro.rmlt";
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Puts the given start intent through onCreate and onStartCommand (flags 0, start id 1); the
	 * caller must destroy the returned controller.
	 */
	ServiceController<PushService> run(Intent start) {
		return Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
	}

	/** What the system says runs: the app's process or none, and the tasks' top packages. */
	void system(boolean running, String... topPackages) {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(running ? Arrays.asList(new ActivityManager.RunningAppProcessInfo(APP, 1, null))
				: new ArrayList<ActivityManager.RunningAppProcessInfo>());
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		for (String p : topPackages) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			// Only the app's own task gets DrabeTroActivity on top; any other package gets a
			// made-up "<package>.Main".
			task.topActivity = new ComponentName(p, p.equals(APP) ? DrabeTroActivity.class.getName() : p + ".Main");
			tasks.add(task);
		}
		shadowOf(am).setTasks(tasks);
	}

	/**
	 * The start may come later, so this waits and then takes it off the queue, and two calls in a
	 * row return two successive screens.
	 */
	Intent opened() {
		waitFor("a started screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void pushGivesNotificationWhoseTapOpensTheItem() throws Exception {
		// A new device id on each run means the news server, which keeps push queues by deviceid,
		// has nothing else waiting for this device.
		String device = "device-" + System.nanoTime();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
		startApp();
		// Push is on by default: the home screen starts the service.
		waitFor("the push service", () -> shadowOf(app).peekNextStartedService() != null);
		Intent start = shadowOf(app).getNextStartedService();
		// Queues content 1 for this device before the service runs, so one item is waiting.
		new URL("http://api.news.example/mobile/index.php?app=mobile&controller=push&action=queuepush&deviceid="
				+ device + "&contentid=1").openStream().close();
		ServiceController<PushService> service = run(start);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notification", () -> shadowOf(nm).size() == 1);
		service.destroy();
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("全市地铁新线路今日开通运营", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		system(true, "com.other.app", APP);
		n.contentIntent.send();
		Intent item = opened();
		assertEquals(DrabeTroArticaleDetail.class.getName(), item.getComponent().getClassName());
		assertEquals(1, item.getIntExtra("contentid", 0));
		assertTrue((item.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

		// With no process and no tasks, the tap must start SplashActivity first and the detail
		// screen after it.
		system(false);
		n.contentIntent.send();
		assertEquals(SplashActivity.class.getName(), opened().getComponent().getClassName());
		item = opened();
		assertEquals(DrabeTroArticaleDetail.class.getName(), item.getComponent().getClassName());
		assertEquals(1, item.getIntExtra("contentid", 0));
	}

	@Test
	public void bootStartsPushOnlyWhileItIsOn() {
		for (boolean on : new boolean[] { true, false }) {
			if (on) {
				PushService.actionStart(app);
			} else {
				PushService.actionStop(app);
			}
			// Drops the start made by actionStart or actionStop, so the wait below sees only the
			// start caused by the boot broadcast.
			shadowOf(app).clearStartedServices();
			app.sendBroadcast(new Intent(BootBroadCastReceiver.ACTION));
			waitFor("the boot start", () -> shadowOf(app).peekNextStartedService() != null);
			ServiceController<PushService> service = run(shadowOf(app).getNextStartedService());
			// With push off, the service started at boot must stop itself; with push on, it must
			// keep running.
			assertEquals(!on, shadowOf(service.get()).isStoppedBySelf());
			service.destroy();
		}
	}
}
