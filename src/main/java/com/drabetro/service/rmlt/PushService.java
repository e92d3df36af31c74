/*
 * Keeps a polling timer alive while push is switched on. actionStart and actionStop write the
 * isStarted flag before starting or stopping the service. onStartCommand schedules the timer only
 * for an ACTION_START intent while that flag holds. Each tick reads the stored deviceID, makes
 * sure the application's api exists, fetches this device's pushes and posts them, and onDestroy
 * cancels the timer.
 */
package com.drabetro.service.rmlt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.drabetro.android.DrabeTro;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.News;
import com.drabetro.rmlt.R;
import com.drabetro.tool.Tool;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台推送服务：开启时每分钟向服务器取本机的推送，每条推送发一个通知
 */
public class PushService extends Service {

	private static final String ACTION_START = "rmlt.START";
	private static final String CHANNEL_ID = "push";
	private static final long PERIOD = 60 * 1000;

	private Timer timer;

	/**
	 * 开启推送：先记下开关，再启动服务
	 */
	public static void actionStart(Context ctx) {
		// commit writes synchronously, so the flag is stored before onStartCommand reads it.
		ctx.getSharedPreferences("DrabeTroService", Context.MODE_PRIVATE).edit()
				.putBoolean("isStarted", true).commit();
		Intent intent = new Intent(ctx, PushService.class);
		intent.setAction(ACTION_START);
		ctx.startService(intent);
	}

	/**
	 * 关闭推送
	 */
	public static void actionStop(Context ctx) {
		ctx.getSharedPreferences("DrabeTroService", Context.MODE_PRIVATE).edit()
				.putBoolean("isStarted", false).commit();
		ctx.stopService(new Intent(ctx, PushService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Defaults to true, so a start arriving before either action has ever run is accepted.
		boolean started = getSharedPreferences("DrabeTroService", Context.MODE_PRIVATE)
				.getBoolean("isStarted", true);
		// Boot and actionStart send rmlt.START; it counts only while push is switched on.
		if (intent == null || !ACTION_START.equals(intent.getAction()) || !started) {
			// A running timer is left alone, so a stray intent never stops polling already under
			// way.
			if (timer == null)
				stopSelf(startId);
			return START_NOT_STICKY;
		}
		// Repeated starts reuse the one timer instead of adding a second poll.
		if (timer == null) {
			timer = new Timer();
			// With a delay of 0, the first poll runs at once, then every PERIOD of 60000 ms.
			timer.schedule(new PollTask(), 0, PERIOD);
		}
		// If the process is killed, the start intent is delivered again and polling resumes.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		if (timer != null)
			timer.cancel();
		timer = null;
		super.onDestroy();
	}

	class PollTask extends TimerTask {
		@Override
		public void run() {
			SharedPreferences prefs = getSharedPreferences("DrabeTroService", Context.MODE_PRIVATE);
			String deviceId = prefs.getString("deviceID", "");
			// With no device id stored yet, this tick does nothing and the next one tries again.
			if (Tool.isStringDataNull(deviceId))
				return;
			try {
				// Started at boot the splash screen has not run, so the api may not exist yet.
				if (DrabeTro.getApi() == null)
					((DrabeTro) getApplication()).initApi();
				List<DrabetroItem> pushes = DrabeTro.getApi().requestPushNews(deviceId);
				// The server hands out each push once.
				for (DrabetroItem item : pushes)
					showNotification((News) item);
			} catch (Exception e) {
				// Any failure, including a network error or an item that is not a News, is only
				// printed, and the timer keeps running.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 点击通知时发出广播 com.drabetro.rmlt，由 NotificationReceiver 打开对应的内容
	 */
	private void showNotification(News news) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Channels exist from Android 8.0 on.
		if (Build.VERSION.SDK_INT >= 26) {
			// The channel is created on every call; creating it again with the same id does not
			// add a second channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.push_channel), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else
			builder = new Notification.Builder(this);
		Intent intent = new Intent(this, NotificationReceiver.class);
		intent.setAction("com.drabetro.rmlt");
		intent.putExtra("modelid", news.getModelid());
		intent.putExtra("contentid", news.getContentid());
		// The content id serves as both request code and notification id, so each item gets its
		// own PendingIntent and notification, and an item with the same id replaces the earlier
		// one.
		PendingIntent pending = PendingIntent.getBroadcast(this, news.getContentid(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = builder
				.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(news.getTitle())
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		manager.notify(news.getContentid(), notification);
	}
}
