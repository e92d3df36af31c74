/*
 * Runs the launch screen: it records the device ID, shows the last cached splash image, checks
 * that the network and a portal endpoint answer, then asks the server for push and splash data
 * before opening DrabeTroActivity. Control moves through the handler's message codes in the order
 * 3, then 0, then 1 or 2, and network work runs on background threads. SplashThread compares the
 * fresh splash data with the stored copy to set the version flags, merges the column list into the
 * local database and refreshes the cached splash image. A newer app version leads to a dialog
 * whose download task opens the installer only when the package name and signatures match the
 * running app.
 */
package com.drabetro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;

import com.drabetro.db.ColumnDBHelper;
import com.drabetro.exception.ApiException;
import com.drabetro.model.Column;
import com.drabetro.model.ImageInfo;
import com.drabetro.model.SplashData;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.ImageService;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;

public class SplashActivity extends Activity {
	private DisplayMetrics dm;
	/**
	 * The API object is set up by initApi in onCreate, which must happen before SplashThread calls
	 * getApi.
	 */
	private DrabeTro app;
	private Activity activity;
	/**
	 * Written on the timer thread in message 3 before message 0 is sent, so SplashThread, started
	 * later, sees it when sending push data.
	 */
	private String mDeviceID;
	private ColumnDBHelper cmh;
	private ImageView splash_layout;
	/**
	 * The version flags start true and are only set false by SplashThread, and only when the
	 * stored splash data has a non-empty app version; on a first launch they stay true.
	 */
	private boolean isCategoryVersionSame = true;
	/**
	 * Static, so a false value outlives this activity; nothing in this class sets it back to true.
	 */
	private static boolean isSquare_VersionSame = true;
	/**
	 * False selects message 1, the update dialog, instead of going straight to the main activity.
	 */
	private boolean isAppVersionSame = true;
	/**
	 * Written by the probe thread in timeOut and read by the calling thread after the join.
	 */
	private boolean netIsOk = false;
	/**
	 * Stays null until SplashThread gets a response; message 1 is only sent after a non-null
	 * response has been compared, so the dialog and download tasks can read it.
	 */
	private SplashData splashData = null;
	/**
	 * Set by doInBackground to the package file and read in onPostExecute; it stays null if
	 * fetching throws, and the signature check then fails.
	 */
	File file;
	/**
	 * Path is external storage plus /rmlt/ plus the server's app version plus .apk, reused when it
	 * already exists.
	 */
	File savedApk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and removed again in onDestroy.
		CloseMe.add(this);
		activity = this;
		MobclickAgent.onError(this);
		// 禁止标题显示
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature on the line above must run before setContentView, because Android
		// rejects window features once content is set.
		setContentView(R.layout.activity_splash);
		dm = new DisplayMetrics();

		// The pixel size is stored on the application and later sent with the splash request.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		app = (DrabeTro) activity.getApplicationContext();
		app.initApi();
		app.setmDeviceHeight(dm.heightPixels);
		app.setmDeviceWidth(dm.widthPixels);

		// Log markers are seconds since the epoch followed by a stage number, which here is 0.
		Tool.SystemOut(System.currentTimeMillis() / 1000 + "   0");
		splash_layout = (ImageView) findViewById(R.id.splash_layout);

		// Starts the launch sequence with message 3, the device ID step.
		Tool.SendMessage(handler, 3);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Returns true unless some SplashThread run found that the stored and fresh square versions
	 * differ.
	 */
	public static boolean isSquareChangeed() {
		return isSquare_VersionSame;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * OK starts DownloadApkTask, while cancel skips the update and opens the main activity.
	 */
	private void showUpdateDialog(String versionDescription) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.NewVersiong));
		builder.setMessage(versionDescription);

		builder.setPositiveButton(activity.getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						new DownloadApkTask().execute("");
					}
				});

		builder.setNegativeButton(activity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						jumpActivity();
					}
				});
		builder.create().show();
	}

	/**
	 * Message codes: 3 stores the device ID, 0 shows the cached image and probes the network, 1
	 * shows the update dialog, and 2 shows the network settings dialog.
	 */
	@SuppressWarnings("static-access")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String localImgPath = Tool.fetchImageInfo(activity)
						.getLocalPath();
				// A missing path or a failed decode is ignored, so the view keeps the image from
				// the layout.
				try {
					if (!Tool.isStringDataNull(localImgPath)) {
						File file = new File(localImgPath);
						if (file.exists()) {
							Bitmap bt = ImageUtil.compressPicToBitmap(file);
							// FIT_XY stretches the bitmap to the view's bounds whatever its aspect
							// ratio.
							splash_layout.setScaleType(ImageView.ScaleType.FIT_XY);
							splash_layout.setImageBitmap(bt);
						}
					}
				} catch (Exception e) {
				}
				// The probe in timeOut can block for up to 6 s, so it runs off the main thread; if
				// it fails, it posts message 2 back to the handler.
				new Thread() {

					@Override
					public void run() {
						if (Tool.isNetworkAvailable(activity) && timeOut()) {
							new SplashThread().start();
						} else {
							Tool.SendMessage(handler, 2);
						}
					}
				}.start();
				break;

			case 1:
				showUpdateDialog(splashData.getApp_version_des());
				break;

			case 2:
				setNetwork();
				break;

			case 3:
				// The 500 ms delay lets the splash layout show before the ID is stored.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						mDeviceID = Settings.Secure.getString(activity
								.getContentResolver(), Settings.Secure.ANDROID_ID);
						SharedPreferences.Editor editor = getSharedPreferences(
								"DrabeTroService", Context.MODE_PRIVATE).edit();
						editor.putString("deviceID", mDeviceID);
						editor.commit();
						// Stored both in the preferences file and through Tool, before message 0
						// starts the requests that use it.
						Tool.storeServiceId(activity, mDeviceID);
						Tool.SendMessage(handler, 0);
						Tool.SystemOut(System.currentTimeMillis() / 1000 + "  2");
						// The task runs once: its timer thread ends with it.
						timer.cancel();
					}
				}, 500);
				break;
			}
		}
	};

	public void setNetwork() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.netState);
		builder.setMessage(R.string.setnetwork);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Above API 10 the general settings screen opens, otherwise the wireless
						// settings; request code 0 is handled in onActivityResult.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							startActivityForResult(new Intent(
									Settings.ACTION_SETTINGS), 0);
						} else {
							startActivityForResult(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS), 0);
						}
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					// Cancel continues offline to the main activity.
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						jumpActivity();
					}
				});
		builder.create();
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Still offline after visiting settings: continue without the splash requests. The
			// probe waits up to 6 s, so it runs off the main thread, as in message 0.
			new Thread() {
				@Override
				public void run() {
					if (Tool.isNetworkAvailable(activity) && timeOut()) {
						new SplashThread().start();
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								jumpActivity();
							}
						});
					}
				}
			}.start();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Accepts the downloaded package only if it exists, declares this app's package name and
	 * carries signatures equal to the installed app's.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		if (apk == null || !apk.exists()) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] own = installed.signatures;
			// Arrays.equals needs the same count and order; an installed app with no signatures
			// gives false.
			return own != null && own.length > 0
					&& Arrays.equals(archive.signatures, own);
		} catch (Exception e) {
			return false;
		}
	}

	public void jumpActivity() {
		Intent intent = new Intent();
		intent.setClass(activity, DrabeTroActivity.class);
		activity.startActivity(intent);
		// Finishing removes the splash screen from the back stack.
		activity.finish();
	}

	/**
	 * Reports whether a GET to the portal endpoint completes within the time limits, and gives
	 * false on any error or timeout.
	 */
	private boolean timeOut() {
		netIsOk = false;
		MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		final HttpClient client = new HttpClient(connectionManager);
		// 3 s to connect and 4 s without data on the socket before the request fails.
		client.setConnectionTimeout(3000);
		client.setTimeout(4000);
		final GetMethod get = new GetMethod("http://api.portal.example/");
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					client.executeMethod(get);
					// Reading the body makes the whole response arrive before the probe counts as
					// a success.
					get.getResponseBodyAsString();
					netIsOk = true;
				} catch (Exception e) {
					netIsOk = false;
				} finally {
					get.releaseConnection();
					connectionManager.shutdown();
				}
			}
		}, "Timeout guard");

		// Daemon, so a hung probe thread cannot keep the process alive.
		t.setDaemon(true);
		t.start();
		try {
			// Waits at most 6 s; a server that connects in 2 s and answers after 5 s is still
			// running here and counts as offline.
			t.join(6000);
		} catch (InterruptedException e) {
			netIsOk = false;
			Tool.SystemOut("out finally start");
			((MultiThreadedHttpConnectionManager) client
					.getHttpConnectionManager()).shutdown();
			Tool.SystemOut("out finally end");
		}
		// Shutting down the connection manager closes the socket so the blocked request can end.
		if (t.isAlive()) {
			netIsOk = false;
			Tool.SystemOut("out finally start");
			((MultiThreadedHttpConnectionManager) client
					.getHttpConnectionManager()).shutdown();
			Tool.SystemOut("out finally end");
			t.interrupt();
		}
		Tool.SystemOut("done");
		return netIsOk;
	}

	class SplashThread extends Thread {
		@Override
		public void run() {
			try {
				Tool.SystemOut(System.currentTimeMillis() / 1000 + "  3");
				// Push data for this device is requested before the splash data; a failure here
				// skips the rest and opens the main activity.
				app.getApi().requestPushData(mDeviceID, activity);

				Tool.SystemOut(System.currentTimeMillis() / 1000 + "  4");
				splashData = app.getApi().requestSplashData(dm.widthPixels,
						dm.heightPixels);
				Tool.SystemOut(System.currentTimeMillis() / 1000 + "  5");
				// A null response skips the comparison and storing, so all flags stay true, but
				// the column sync still runs.
				if (!Tool.isObjectDataNull(splashData)) {
					SplashData lastSplashData = Tool.fetchSplashData(activity);
					if (!Tool.isStringDataNull(lastSplashData.getApp_version())) {

						if (lastSplashData.getCategory_version() != splashData
								.getCategory_version()) {
							isCategoryVersionSame = false;
						}
						if (lastSplashData.getSquare_version() != splashData
								.getSquare_version()) {
							isSquare_VersionSame = false;
						}
						// The version is compared as a string with the installed version name, so
						// "2.1" and "2.1.0" count as different.
						if (!Tool.getAppVersionName(activity).equals(
								splashData.getApp_version())) {
							isAppVersionSame = false;
						}
						if (lastSplashData.getWeather_version() != splashData
								.getWeather_version()) {
							// A weather change is recorded through Tool instead of a field here.
							Tool.storeIsWeatherChange(activity, true);
						}
					}
					// The new copy becomes the baseline for the next launch's comparison.
					Tool.storeSplashData(activity, splashData);
				}
				dealColumnChange();
				// The image refresh runs on its own thread and does not delay the choice below.
				changeFirstPageImage();
				Tool.SystemOut(System.currentTimeMillis() / 1000 + "  5");
				if (!isAppVersionSame) {
					Tool.SendMessage(handler, 1);
				} else {
					jumpActivity();
				}
				Tool.SystemOut(System.currentTimeMillis() / 1000 + "  6");
			} catch (Exception e) {
				e.printStackTrace();
				jumpActivity();
			}
		}

		/**
		 * Brings the local column table in line with the server's list, but rewrites an existing
		 * table only when the category version changed.
		 */
		public void dealColumnChange() throws ApiException {
			List<Column> netColumn = app.getApi().requestLanMuSort();
			cmh = new ColumnDBHelper(activity);
			List<Column> localColumn = cmh.GetColumnListByPage("localsort asc");
			int localColumnSize = localColumn.size();
			int netColumnSize = netColumn.size();
			// An empty local table takes the whole server list, whatever the version flag says.
			if (localColumnSize < 1) {
				cmh.SynchronyData2DB(netColumn);
				cmh.Close();
			} else {
				cmh.Close();
				// 云端版本号不一样进入
				if (!isCategoryVersionSame) {
					List<Integer> localColumnCatidList = new ArrayList<Integer>();
					// 获取本地数据catid记录
					for (int i = 0; i < localColumnSize; i++) {
						localColumnCatidList.add(localColumn.get(i).getCatid());
					}
					List<Integer> netColumnCatidList = new ArrayList<Integer>();
					// 获取网络catid记录
					for (int i = 0; i < netColumnSize; i++) {
						netColumnCatidList.add(netColumn.get(i).getCatid());
					}
					// The loop below fills inLocalNotInNetList with the catids found in both
					// lists.
					List<Integer> inNetNotInLocalList = new ArrayList<Integer>();
					List<Integer> inLocalNotInNetList = new ArrayList<Integer>();

					for (int i = 0, netColumnCatidListSize = netColumnCatidList
							.size(); i < netColumnCatidListSize; i++) {
						if (!localColumnCatidList
								.contains(netColumnCatidList.get(i))) {
							inNetNotInLocalList.add(netColumnCatidList.get(i));
						}
					}

					// 查询本地与云端共有的栏目
					for (int i = 0, localColumnCatidListSize = localColumnCatidList
							.size(); i < localColumnCatidListSize; i++) {
						if (netColumnCatidList
								.contains(localColumnCatidList.get(i))) {
							inLocalNotInNetList
									.add(localColumnCatidList.get(i));
						}
					}
					// Example: local catids 1,2,3 and server catids 2,3,4 give 2 and 3 in local
					// order with the server's name and icon, then 4 from the server; 1 is dropped.
					List<Column> finalList = new ArrayList<Column>();
					for (int i = 0, inLocalNotInNetListSize = inLocalNotInNetList
							.size(); i < inLocalNotInNetListSize; i++) {
						int catId = inLocalNotInNetList.get(i);
						for (int j = 0; j < localColumnSize; j++) {
							if (catId == localColumn.get(j).getCatid()) {
								// 云端包含此栏目
								if (netColumnCatidList.contains(catId)) {
									for (int k = 0; k < netColumnSize; k++) {
										if (catId == netColumn.get(k)
												.getCatid()) {
											Column mColumn = localColumn.get(j);
											mColumn.setCatname(netColumn.get(k)
													.getCatname());
											mColumn.setIco(netColumn.get(k)
													.getIco());
											finalList.add(mColumn);
										}
									}
								} else {
									finalList.add(localColumn.get(j));
								}
							}
						}
					}
					for (int i = 0, inNetNotInLocalListSize = inNetNotInLocalList
							.size(); i < inNetNotInLocalListSize; i++) {
						int catId = inNetNotInLocalList.get(i);
						for (int j = 0; j < netColumnSize; j++) {
							if (catId == netColumn.get(j).getCatid()) {
								finalList.add(netColumn.get(j));
							}
						}
					}
					// The table is only replaced when the merge has rows, and rows are only
					// inserted after DeleteAll succeeds.
					if (finalList.size() > 0) {
						cmh = new ColumnDBHelper(getApplicationContext());
						if (cmh.DeleteAll()) {
							cmh.SynchronyData2DB(finalList);
						}
						cmh.Close();
					}
				}
			}
		}

		// 更换首页图片
		public void changeFirstPageImage() {
			// Runs on its own thread so the caller can move on at once; the new image is shown
			// from the next launch, through message 0.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (!Tool.isStringDataNull(splashData.getImage())) {
							ImageInfo imageInfo = Tool
									.fetchImageInfo(activity);
							// Only a changed image URL replaces the cached file.
							if (!Tool.isTwoStringEqual(
									imageInfo.getImageUrl(),
									splashData.getImage())) {
								File file = new File(
										imageInfo.getLocalPath());
								if (file.exists()) {
									file.delete();
								}
								Tool.storeImageInfo(activity, ImageUtil
										.getImageInfoFromNet(splashData
												.getImage()));
							}
						}
					} catch (Exception e) {
						// If the fetch fails after the delete, message 0 finds no file and keeps
						// the layout image.
						return;
					}
				}
			}).start();
		}
	}

	private class DownloadApkTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground; a null or mismatched file leads to the
			// main activity instead of the installer.
			if (!isSignedLikeThisApp(file)) {
				jumpActivity();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		}

		@Override
		protected void onPreExecute() {
			// Pressing OK opens the main activity, and the task is not cancelled.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(getString(R.string.WenXinTip));
			builder.setMessage(activity.getString(R.string.downAndInstall));
			builder.setPositiveButton(activity.getString(R.string.sure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							jumpActivity();
						}
					});
			builder.create().show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				savedApk = new File(Environment.getExternalStorageDirectory()
						.getPath()
						+ "/rmlt/"
						+ splashData.getApp_version() + ".apk");

				// An existing file for this version is reused without downloading.
				if (savedApk.exists()) {
					file = savedApk;
				} else {
					file = ImageService.getFile(
							splashData.getApp_version_url(),
							splashData.getApp_version());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is unused, since onPostExecute reads the file field.
			return null;
		}
	}

	/**
	 * Runs the same steps as DownloadApkTask.
	 */
	private class dealColumnAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPostExecute(String result) {
			// Shares the file and savedApk fields with DownloadApkTask, so both tasks write the
			// same fields.
			if (!isSignedLikeThisApp(file)) {
				jumpActivity();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		}

		@Override
		protected void onPreExecute() {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(getString(R.string.WenXinTip));
			builder.setMessage(activity.getString(R.string.downAndInstall));
			builder.setPositiveButton(activity.getString(R.string.sure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							jumpActivity();
						}
					});
			builder.create().show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				savedApk = new File(Environment.getExternalStorageDirectory()
						.getPath()
						+ "/rmlt/"
						+ splashData.getApp_version() + ".apk");

				// The same external storage path as in DownloadApkTask, so a file saved by either
				// task is reused here.
				if (savedApk.exists()) {
					file = savedApk;
				} else {
					file = ImageService.getFile(
							splashData.getApp_version_url(),
							splashData.getApp_version());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
