/*
 * Gathers the app's shared helpers: toasts, dialogs and handler messages for the UI thread, input
 * checks, network and package queries, image loader options, and a small cache in the private
 * SharedPreferences file PREFS. Objects are cached by serializing them to Base64 strings with
 * storeObject and read back with fetchObject. The typed fetch methods fall back to a new default
 * object, so they never return null. Unzip extracts a column's offline package, records each item
 * through OfflineDBHelper and replaces the column's rows in NewsDBHelper. cleanAllCache clears the
 * database and the app's internal files.
 */
package com.drabetro.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.drabetro.db.DBHelper;
import com.drabetro.db.NewsDBHelper;
import com.drabetro.db.OfflineDBHelper;
import com.drabetro.model.AppSettingConfig;
import com.drabetro.model.CityInfo;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.ImageInfo;
import com.drabetro.model.News;
import com.drabetro.model.OfflineDataInfo;
import com.drabetro.model.SplashData;
import com.drabetro.model.User;
import com.drabetro.rmlt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 公共工具：消息、提示、校验、图片加载、本地缓存（SharedPreferences "DrabeTro"）、离线包。
 */
public class Tool {
	/**
	 * Every key below lives in this one file, so two calls that use the same key overwrite each
	 * other.
	 */
	private static final String PREFS = "DrabeTro";

	/**
	 * Posts what to the handler's queue, so it is safe from any thread.
	 */
	public static void SendMessage(Handler handler, int what) {
		handler.sendEmptyMessage(what);
	}

	/**
	 * Fills a list that an adapter shows and notifies the adapter (when there is one) in one step on
	 * the handler's (main) thread, ahead of the messages sent after this call, so a worker never
	 * changes the list under the list view. clear empties it first.
	 */
	public static <T> void fillList(Handler handler, final BaseAdapter adapter, final List<T> list,
			final List<? extends T> items, final boolean clear) {
		handler.post(new Runnable() {
			public void run() {
				if (clear) {
					list.clear();
				}
				// items is read only when the runnable runs, so changes the caller makes to it
				// before then show up in the list.
				list.addAll(items);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * text may be a server message that is null.
	 */
	public static void ShowToast(Context context, String text) {
		Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
	}

	public static void ShowToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void SystemOut(String s) {
		System.out.println(s);
	}

	/**
	 * A notice with a single "sure" button that only closes it.
	 */
	public static void showSureDialog(Activity activity, String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(activity.getString(R.string.sure), null).show();
	}

	public static boolean isInternet(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// False when there is no active network; this checks isConnected, while isNetworkAvailable
		// below checks only isAvailable.
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * null, empty or blank.
	 */
	public static boolean isStringDataNull(String s) {
		// A string of spaces counts as empty, as does null.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isObjectDataNull(Object o) {
		return o == null;
	}

	public static boolean isTwoStringEqual(String a, String b) {
		// Two nulls are equal; null and any string are not.
		return a == null ? b == null : a.equals(b);
	}

	public static boolean checkEmail(String email) {
		return email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * The login field takes at most 20 characters, so a longer password could never be typed
	 * there.
	 */
	public static boolean checkPassword(String password) {
		// Counts characters with both ends included: "12345" fails, and six to twenty characters
		// pass. A null password throws.
		return password.length() >= 6 && password.length() <= 20;
	}

	/**
	 * The app's own links: "<scheme>://<contentid>,<modelid>", both ints.
	 */
	public static boolean checkProtocol(String url) {
		String[] parts = url.split("//", 2);
		if (parts.length < 2) {
			return false;
		}
		String[] ids = parts[1].split(",", 2);
		try {
			Integer.parseInt(ids[0]);
			// A link without a comma has a single id, so ids[1] throws
			// ArrayIndexOutOfBoundsException; that is caught as a RuntimeException and gives
			// false, as non-numeric ids do.
			Integer.parseInt(ids[1]);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static boolean checkCameraHardware(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * The installed versionName, "" when unknown.
	 */
	public static String getAppVersionName(Context context) {
		try {
			// versionName is null when the manifest sets none, hence the check.
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Whether the app's process is among the running ones.
	 */
	public static boolean getRunningProcess(Context context) {
		List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Matches by process name, so only a process named exactly as the package counts.
				if (context.getPackageName().equals(info.processName)) {
					return true;
				}
			}
		}
		return false;
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/**
	 * drawableRes stands in while loading, for an empty url and on failure.
	 */
	public static DisplayImageOptions getOptions(int drawableRes) {
		// Loaded pictures are kept in memory and on disc, so showing the same URL again does not
		// fetch it again.
		return new DisplayImageOptions.Builder().showStubImage(drawableRes)
				.showImageForEmptyUri(drawableRes).showImageOnFail(drawableRes).cacheInMemory()
				.cacheOnDisc().build();
	}

	public static void showBitmap(ImageLoader imageLoader, String url, ImageView imageView,
			DisplayImageOptions options) {
		imageLoader.displayImage(url, imageView, options);
	}

	private static SharedPreferences prefs(Context context) {
		// MODE_PRIVATE: only this app can read the file.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void storeObject(Context context, String key, Serializable object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Uses Java serialization, so every field of a stored object must be Serializable. A
			// NotSerializableException is an IOException, caught below, and then nothing is
			// stored.
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			// commit writes synchronously, so the value is on disk when this returns.
			prefs(context).edit()
					.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * null when nothing (readable) is stored.
	 */
	private static Object fetchObject(Context context, String key) {
		String text = prefs(context).getString(key, null);
		if (text == null) {
			return null;
		}
		try {
			// Any failure, such as a class that has changed since it was stored or corrupt Base64,
			// gives null, and the typed fetch methods then return a new default object.
			return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text,
					Base64.DEFAULT))).readObject();
		} catch (Exception e) {
			return null;
		}
	}

	public static void storeSplashData(Context context, SplashData splashData) {
		storeObject(context, "splashData", splashData);
	}

	public static SplashData fetchSplashData(Context context) {
		Object o = fetchObject(context, "splashData");
		// Falls back to a new SplashData when nothing is stored or the stored object is of another
		// type.
		return o instanceof SplashData ? (SplashData) o : new SplashData();
	}

	public static void storeUserInfo(Context context, User user) {
		storeObject(context, "userInfo", user);
	}

	/**
	 * A blank User (logged out) when none is stored.
	 */
	public static User fetchUserInfo(Context context) {
		Object o = fetchObject(context, "userInfo");
		return o instanceof User ? (User) o : new User();
	}

	public static void storeImageInfo(Context context, ImageInfo imageInfo) {
		storeObject(context, "imageInfo", imageInfo);
	}

	public static ImageInfo fetchImageInfo(Context context) {
		Object o = fetchObject(context, "imageInfo");
		return o instanceof ImageInfo ? (ImageInfo) o : new ImageInfo();
	}

	public static void storeSettingConfig(Context context, AppSettingConfig config) {
		storeObject(context, "settingConfig", config);
	}

	public static AppSettingConfig fetchSettingConfig(Context context) {
		Object o = fetchObject(context, "settingConfig");
		return o instanceof AppSettingConfig ? (AppSettingConfig) o : new AppSettingConfig();
	}

	/**
	 * The chosen weather city; Beijing until one is stored.
	 */
	public static void storeCity(Context context, CityInfo.City city) {
		storeObject(context, "city", city);
	}

	public static CityInfo.City fetchCity(Context context) {
		Object o = fetchObject(context, "city");
		// Without a stored city, a new default City is built on each call.
		return o instanceof CityInfo.City ? (CityInfo.City) o : new CityInfo.City("北京", "101010100");
	}

	public static void storeIsWeatherChange(Context context, boolean isChange) {
		prefs(context).edit().putBoolean("isWeatherChange", isChange).commit();
	}

	public static boolean fetchIsWeatherChange(Context context) {
		return prefs(context).getBoolean("isWeatherChange", false);
	}

	/**
	 * The cached app square: {"state":true,"data":[...]}.
	 */
	public static void storeAllApp(Context context, String json) {
		prefs(context).edit().putString("allApp", json).commit();
	}

	public static String fetchAllApp(Context context) {
		return prefs(context).getString("allApp", "");
	}

	/**
	 * The cached city list: {"state":true,"data":[...]}.
	 */
	public static void storeAllCity(Context context, String json) {
		prefs(context).edit().putString("allCity", json).commit();
	}

	public static String fetchAllCity(Context context) {
		return prefs(context).getString("allCity", "");
	}

	/**
	 * The cached weather ({"state":true,"data":{...}}); the time it was stored becomes the
	 * refresh time.
	 */
	public static void storeWeatherInfo(Context context, String json) {
		prefs(context).edit().putString("weatherInfo", json)
				.putLong("weatherRefreshTime", System.currentTimeMillis()).commit();
	}

	public static String fetchWeatherInfo(Context context) {
		return prefs(context).getString("weatherInfo", "");
	}

	/**
	 * Milliseconds; 0 when the weather was never stored.
	 */
	public static long fetchWeatherRefreshTime(Context context) {
		return prefs(context).getLong("weatherRefreshTime", 0);
	}

	/**
	 * A list's cached first page, {"time":...,"data":[...]}, under the caller's key (e.g.
	 * "first_page_video_info").
	 */
	public static void storeVideoAndGroupInfo(Context context, String key, String json) {
		prefs(context).edit().putString(key, json).commit();
	}

	public static String fetchVideoAndGroupInfo(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void storeLastRequestTime(Context context, String key, String time) {
		prefs(context).edit().putString(key, time).commit();
	}

	public static String fetchLastRequestTime(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void storeServiceId(Context context, String deviceId) {
		prefs(context).edit().putString("serviceId", deviceId).commit();
	}

	/**
	 * platform is "qqWeibo" or "sinaWeibo".
	 */
	public static void storeListenerStatus(Context context, String platform, boolean isListened) {
		// The platform name itself is the key, so it shares one namespace with the other keys
		// here.
		prefs(context).edit().putBoolean(platform, isListened).commit();
	}

	/**
	 * The whole file as UTF-8 text, "" when it cannot be read.
	 */
	public static String readText(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
				// The whole file is held in memory, then decoded as UTF-8; a missing file ends as
				// "" through the catch.
				return bytes.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Unpacks a column's offline zip into destPath and records it. Layout of the zip:
	 * <pre>
	 * list.json                {"state":true,"data":[News JSON,...]}  the column's items
	 * content/&lt;contentid&gt;.json {"state":true,"data":{...,"modelid":1|2}}  1 Article, 2 GroupPicItem
	 * image/&lt;file&gt;             every picture; list thumbs, article HTML (src="image/..") and
	 *                          picture sets ("image":"image/..") name them from the zip root
	 * </pre>
	 * Each item with a content file gets an offlineList row (imagePath = destPath) and a
	 * newsList row of the column whose thumb is its local picture (the path holds "offline") or
	 * just "offline"; the column's earlier news rows go. A zip without a readable list.json
	 * records nothing.
	 */
	public static void Unzip(String zipPath, String destPath, Context context,
			OfflineDataInfo offlineDataInfo) throws IOException {
		File dest = new File(destPath);
		// The trailing separator keeps a sibling such as "dest2" from passing the prefix test for
		// "dest"; an entry named "../x" resolves outside and is skipped.
		String root = dest.getCanonicalPath() + File.separator;
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
		try {
			byte[] buf = new byte[4096];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File out = new File(dest, entry.getName());
				// Entries may not leave destPath.
				if (!out.getCanonicalPath().startsWith(root)) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Entries such as "image/a.jpg" can arrive without a directory entry before them,
				// so the parent folder is made here.
				out.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(out);
				try {
					int n;
					// read returns -1 at the end of the current entry, not at the end of the whole
					// zip.
					while ((n = zip.read(buf)) != -1) {
						fos.write(buf, 0, n);
					}
				} finally {
					fos.close();
				}
			}
		} finally {
			zip.close();
		}

		JSONArray items;
		try {
			// A missing list.json reads as "", which fails to parse, so the extracted files stay
			// but nothing is recorded.
			items = new JSONObject(readText(new File(dest, "list.json").getPath())).getJSONArray("data");
		} catch (JSONException e) {
			return;
		}
		List<DrabetroItem> newsList = new ArrayList<DrabetroItem>();
		OfflineDBHelper offlineDBHelper = new OfflineDBHelper(context);
		try {
			for (int i = 0, len = items.length(); i < len; i++) {
				JSONObject item = items.optJSONObject(i);
				if (item == null) {
					continue;
				}
				News news = new News(item, "");
				File content = new File(dest, "content/" + news.getContentid() + ".json");
				// Items without content/<contentid>.json are neither recorded nor listed.
				if (!content.isFile()) {
					continue;
				}
				// The one offlineDataInfo is changed and written for every item, so after the loop
				// it holds the last item's values.
				offlineDataInfo.setContentid(news.getContentid());
				offlineDataInfo.setImagePath(dest.getPath());
				offlineDataInfo.setContentFilePath(content.getPath());
				// The news row is written only with its offline row.
				if (offlineDBHelper.SynchronyData2DB(offlineDataInfo)) {
					File thumb = new File(dest, news.getThumb());
					// A thumb such as "image/a.jpg" resolves to <dest>/image/a.jpg; an empty thumb
					// or a missing file becomes "offline".
					news.setThumb(news.getThumb().length() > 0 && thumb.isFile() ? thumb.getPath()
							: "offline");
					newsList.add(news);
				}
			}
		} finally {
			// The offline helper is closed before the news helper opens, even when a row write
			// throws.
			offlineDBHelper.Close();
		}
		NewsDBHelper newsDBHelper = new NewsDBHelper(context);
		try {
			// The delete runs even when newsList is empty, so a zip with no usable items leaves
			// the column with no rows.
			newsDBHelper.DeleteAllByCatid(offlineDataInfo.getCatid());
			newsDBHelper.SynchronyData2DB(newsList, offlineDataInfo.getCatid(),
					offlineDataInfo.getCatName());
		} finally {
			newsDBHelper.Close();
		}
	}

	/**
	 * Deletes the file or the folder with everything in it; true when it is gone.
	 */
	public static boolean deleteFileDirector(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children go first because a folder must be empty before File.delete can remove
				// it.
				deleteFileDirector(f);
			}
		}
		// A path that is already gone also counts as success.
		return file.delete() || !file.exists();
	}

	/**
	 * Empties the database's cached data (DBHelper.ClearData: news lists with the offline rows,
	 * articles, slides ...) and the app's files and cache folders. The SD folder is the caller's.
	 */
	public static void cleanAllCache(Activity activity) {
		// Holds DBHelper._writeLock so the clear does not interleave with other code that writes
		// under that lock.
		synchronized (DBHelper._writeLock) {
			DBHelper.DatabaseHelper.ClearData(activity);
		}
		// Only the contents are deleted; the files and cache folders themselves remain.
		for (File dir : new File[] { activity.getFilesDir(), activity.getCacheDir() }) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFileDirector(f);
				}
			}
		}
	}

	/**
	 * The file path of a picked picture, "" when it has none.
	 */
	public static String getPath(Uri uri, Activity activity) {
		// file URIs carry the path themselves; other URIs are looked up through the content
		// resolver's DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor c = null;
		try {
			c = activity.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// A row with a null DATA value falls through to "", as do query errors, which are
			// printed.
			if (c != null && c.moveToFirst() && c.getString(0) != null) {
				return c.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return "";
	}

	/**
	 * Makes the list as tall as all its rows, for a list inside a scrolling layout.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// With no adapter, the height stays as it is.
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row takes its natural height; each
			// row is built new, with no recycled view.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers come only between rows: three 50 px rows with a 2 px divider give 154. The list
		// must already have layout params, so it has to sit inside a parent.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
