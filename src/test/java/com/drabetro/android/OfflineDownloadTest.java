/*
 * Runs the offline download end to end: the offline row in settings starts DownloadService, and
 * the test builds that service from the started intent and waits until it stops itself. It then
 * checks the last progress broadcast, the progress and result text in settings, and the
 * offlineList table, which must hold rows for five columns and thumbnails that point to the
 * offline files. With the network off, the key-news column shows those rows. Tapping the picture
 * set there only shows a toast, so the test takes its intent with the network on and then opens it
 * offline from the package.
 */
package com.drabetro.android;

import static com.drabetro.android.ReadingTest.column;
import static com.drabetro.android.ReadingTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.drabetro.db.DBHelper;
import com.drabetro.db.DbUsingHelp;
import com.drabetro.host.HostTest;
import com.drabetro.model.News;
import com.drabetro.rmlt.R;
import com.drabetro.service.rmlt.DownloadService;

/** J45, Api: settings downloads every column's package; a picture set then reads it (articles: ReadingTest). */
public class OfflineDownloadTest extends HostTest {

	@Test
	public void settingsDownloadsEveryColumnThenAPictureSetReadsOffline() {
		DrabeTroActivity main = startApp();
		DrabeTroSetting setting = fromMenu(main, R.id.slidingmenu_setting);
		setting.findViewById(R.id.lixianSetting_layout).performClick();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.lixianSetting_layout_show).getVisibility());
		// Robolectric does not run a started service, so the test builds it from the intent the
		// settings screen started.
		DownloadService service = Robolectric.buildService(DownloadService.class,
				shadowOf(setting).getNextStartedService()).create().get();
		// The service stops itself once every package has been processed.
		waitFor("the packages", () -> shadowOf(service).isStoppedBySelf());
		List<Intent> sent = shadowOf(setting.getApplication()).getBroadcastIntents();
		// The last broadcast carries a rate of 100 and names the last column.
		assertEquals(100, sent.get(sent.size() - 1).getIntExtra("rate", 0));
		assertEquals("体育下载完毕，处理中...", sent.get(sent.size() - 1).getStringExtra("columnName"));
		assertEquals("100%", text(setting, R.id.textShowProgress));
		assertEquals(setting.getString(R.string.offlineDataDownSuccess), text(setting, R.id.lixian_text));
		assertEquals(View.GONE, setting.findViewById(R.id.lixianSetting_layout_show).getVisibility());
		SQLiteDatabase db = new DBHelper.DatabaseHelper(setting).getReadableDatabase();
		// Five distinct catid values, one for each column in the menu.
		assertEquals(5, DatabaseUtils.longForQuery(db, "select count(distinct catid) from offlineList", null));
		assertTrue(DatabaseUtils.longForQuery(db, "select count(*) from offlineList", null) > 10);
		db.close();
		for (News news : DbUsingHelp.getNewsByCatid(setting, 1)) {
			// Rows of catid 1 must use the downloaded thumbnails instead of network ones.
			assertTrue(news.getThumb(), news.getThumb().contains("offline"));
		}

		online(false);
		DrabeTroHome home = column(main, "要闻");
		ListView list = (ListView) home.findViewById(R.id.news_listview);
		String title = "组图：春日花海";
		// Waits until the row exists and the adapter already holds its offline version.
		waitFor("the offline rows", () -> row(list, title) > 0
				&& ((News) list.getAdapter().getItem(row(list, title))).getThumb().contains("offline"));
		// Without a network only articles open from the list.
		ReadingTest.press(home, title);
		assertEquals(home.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());
		online(true);
		Intent pictures = ReadingTest.tap(home, title);
		// The extra is read under the name offlilne, as the screen puts it.
		assertTrue(pictures.getBooleanExtra("offlilne", false));
		online(false);
		DrabeTroGroupPicsDetail set = open(pictures);
		// The pictures are read from the package, because the network is off again.
		waitFor("the pictures", () -> "1/3".equals(text(set, R.id.image_number)));
		assertEquals(title, text(set, R.id.image_title));
		assertEquals("郁金香盛开", text(set, R.id.image_note));
	}
}
