package com.drabetro.service.rmlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroActivity;
import com.drabetro.android.DrabeTroGroupPicsDetail;
import com.drabetro.android.DrabeTroHome;
import com.drabetro.android.DrabeTroSetting;
import com.drabetro.db.DBHelper;
import com.drabetro.db.DbUsingHelp;
import com.drabetro.host.HostTest;
import com.drabetro.model.News;
import com.drabetro.rmlt.R;

/** J45 and the Api's offline packages: settings downloads every visible column, then they read offline. */
@Config(shadows = DownloadServiceTest.RunningServices.class)
public class DownloadServiceTest extends HostTest {

	/** The system hands getRunningServices an ArrayList (DrabeTroSetting.isWorked casts it). */
	@Implements(ActivityManager.class)
	public static class RunningServices extends ShadowActivityManager {
		@Implementation
		protected List<ActivityManager.RunningServiceInfo> getRunningServices(int max) {
			return new ArrayList<ActivityManager.RunningServiceInfo>(super.getRunningServices(max));
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the home row whose title starts so; returns what it starts, or null. */
	static Intent tap(DrabeTroHome home, String title) {
		ListView list = (ListView) home.findViewById(R.id.news_listview);
		waitFor(title, () -> row(list, title) > 0);
		int i = row(list, title);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return shadowOf(home).getNextStartedActivity();
	}

	static int row(ListView list, String title) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof News && ((News) item).getTitle().startsWith(title)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void settingsDownloadsEveryColumnThenTheyReadOffline() {
		DrabeTroActivity main = startApp();
		main.findViewById(R.id.slidingmenu_setting).performClick();
		DrabeTroSetting setting = open(nextStarted("settings", main));
		setting.findViewById(R.id.lixianSetting_layout).performClick();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.lixianSetting_layout_show).getVisibility());
		DownloadService service = Robolectric.buildService(DownloadService.class,
				shadowOf(setting).getNextStartedService()).create().get();
		waitFor("the packages", () -> shadowOf(service).isStoppedBySelf());
		List<Intent> sent = shadowOf(setting.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(100, last.getIntExtra("rate", 0));
		assertEquals("体育下载完毕，处理中...", last.getStringExtra("columnName"));
		assertEquals("100%", text(setting, R.id.textShowProgress));
		assertEquals(setting.getString(R.string.offlineDataDownSuccess), text(setting, R.id.lixian_text));
		assertEquals(View.GONE, setting.findViewById(R.id.lixianSetting_layout_show).getVisibility());
		// An offline row for each content of the first page and of every column, their news rows marked.
		SQLiteDatabase db = new DBHelper.DatabaseHelper(setting).getReadableDatabase();
		Cursor c = db.rawQuery("select count(distinct catid), count(*) from offlineList", null);
		c.moveToFirst();
		assertEquals(5, c.getInt(0));
		assertTrue(c.getInt(1) > 10);
		c.close();
		db.close();
		for (News news : DbUsingHelp.getNewsByCatid(setting, 1)) {
			assertTrue(news.getThumb(), news.getThumb().contains("offline"));
		}

		ConnectivityManager cm = (ConnectivityManager) setting.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ListView columns = (ListView) main.findViewById(R.id.slidingmenu_columns);
		columns.performItemClick(null, 1, 1);
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		ListView list = (ListView) home.findViewById(R.id.news_listview);
		waitFor("the column's offline rows", () -> row(list, "全市地铁") > 0
				&& ((News) list.getAdapter().getItem(row(list, "全市地铁"))).getThumb().contains("offline"));
		Intent article = tap(home, "全市地铁");
		assertTrue(article.getBooleanExtra("offlilne", false));
		WebView web = (WebView) open(article).findViewById(R.id.news_content_webview);
		waitFor("the page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.matches("(?s).*src=\"file://[^\"]*/image/a1-400x300.png.*"));
		// Only articles open without a network; a picture set tapped now says so.
		assertEquals(null, tap(home, "组图：春日花海"));
		assertEquals(home.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());
		// Tapped online, it reads the package: it shows with the network gone again.
		shadowOf(cm).setActiveNetworkInfo(net);
		Intent pictures = tap(home, "组图：春日花海");
		assertTrue(pictures.getBooleanExtra("offlilne", false));
		shadowOf(cm).setActiveNetworkInfo(null);
		DrabeTroGroupPicsDetail set = open(pictures);
		waitFor("the pictures", () -> "1/3".equals(text(set, R.id.image_number)));
		assertEquals("组图：春日花海", text(set, R.id.image_title));
		assertEquals("郁金香盛开", text(set, R.id.image_note));
	}
}
