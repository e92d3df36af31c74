package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabetro.db.FavDBHelper;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.host.HostTest;
import com.drabetro.model.Favdata;
import com.drabetro.model.News;
import com.drabetro.rmlt.R;
import com.drabetro.service.rmlt.DownloadService;
import com.drabetro.stub.weibo.WeiboStandIn;
import com.drabetro.tool.Tool;

/** J13-J19: an article or link item, favourites, sharing, comments, links in an article, text size. */
@Config(shadows = ReadingTest.RunningServices.class)
public class ReadingTest extends HostTest {

	/** Host: running services come as an ArrayList, as on a device (DrabeTroSetting.isWorked casts). */
	@Implements(ActivityManager.class)
	public static class RunningServices extends ShadowActivityManager {
		@Implementation
		protected List<ActivityManager.RunningServiceInfo> getRunningServices(int max) {
			return new ArrayList<ActivityManager.RunningServiceInfo>(super.getRunningServices(max));
		}
	}

	static <T extends Activity> T fromMenu(DrabeTroActivity main, int item) {
		main.findViewById(item).performClick();
		return open(nextStarted("the menu's screen", main));
	}

	/** Shows the column with this name on the home screen, through the left menu. */
	static DrabeTroHome column(DrabeTroActivity main, String name) {
		ListView columns = (ListView) main.findViewById(R.id.slidingmenu_columns);
		for (int i = 0; i < columns.getCount(); i++) {
			if (name.equals(columns.getItemAtPosition(i))) {
				columns.performItemClick(null, i, i);
			}
		}
		return DrabeTro.getMyDrabeTroHome();
	}

	/** Taps the row of the screen's news list whose title starts with the text; returns what it starts. */
	static Intent tap(Activity screen, String title) {
		final ListView list = (ListView) screen.findViewById(R.id.news_listview);
		waitFor(title, () -> row(list, title) >= 0);
		int i = row(list, title);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return nextStarted(title, screen);
	}

	static int row(ListView list, String title) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (item instanceof News && ((News) item).getTitle().startsWith(title)) {
				return i;
			}
		}
		return -1;
	}

	/** The page the detail screen loads once its content has come. */
	static String page(Activity detail) {
		final WebView web = (WebView) detail.findViewById(R.id.news_content_webview);
		waitFor("the page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	static void toast(String text) {
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	static int icon(Activity a) {
		return shadowOf(a.findViewById(R.id.tool_favorite_imgBtn).getBackground()).getCreatedFromResId();
	}

	static NetworkInfo net;

	static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on) {
			net = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? net : null);
	}

	static void later(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void articleShowsContentBadgeAndIsRead() {
		startApp();
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		ListView list = (ListView) home.findViewById(R.id.news_listview);
		Intent intent = tap(home, "全市地铁");
		News news = (News) list.getAdapter().getItem(row(list, "全市地铁"));
		assertEquals(1, intent.getIntExtra("contentid", 0));
		DrabeTroArticaleDetail detail = open(intent);
		assertTrue(page(detail).contains("贯通城市南北"));
		TextView badge = (TextView) ((ViewGroup) detail.findViewById(R.id.tool_comment_imgBtn_layout).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(String.valueOf(news.getComments()), badge.getText().toString());
		NewsDealDBHelper read = new NewsDealDBHelper(detail);
		assertTrue(read.Exist(1));
		read.Close();
	}

	@Test
	public void articleOfflineFromStore() {
		DrabeTroActivity main = startApp();
		DrabeTroHome home = column(main, "要闻");
		assertTrue(page(open(tap(home, "今年夏粮"))).contains("单产创历史新高"));
		online(false);
		DrabeTroArticaleDetail detail = open(tap(home, "今年夏粮"));
		toast(detail.getString(R.string.net_isnot_response));
		assertTrue(page(detail).contains("单产创历史新高"));
	}

	@Test
	public void offlinePackageArticleOpensOfflineAndOnline() {
		DrabeTroActivity main = startApp();
		DrabeTroSetting setting = fromMenu(main, R.id.slidingmenu_setting);
		click(setting, R.id.lixianSetting_layout);
		Intent start = shadowOf(setting).getNextStartedService();
		DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
		waitFor("the offline packages", () -> shadowOf(service).isStoppedBySelf());
		online(false);
		DrabeTroHome home = column(main, "要闻");
		Intent intent = tap(home, "今年夏粮");
		assertTrue(intent.getBooleanExtra("offlilne", false));
		String shown = page(open(intent));
		assertTrue(shown, shown.matches("(?s).*src=\"file://[^\"]*/image/a2-400x300.png.*"));
		online(true);
		assertTrue(page(open(tap(home, "今年夏粮"))).contains("src=\"http://img.news.example/a2-400x300.png"));
	}

	@Test
	public void favouritesAddListOpenRemove() {
		DrabeTroActivity main = startApp();
		DrabeTroFavNews fav = fromMenu(main, R.id.slidingmenu_fav);
		toast(fav.getString(R.string.addFav));
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		DrabeTroArticaleDetail article = open(tap(home, "全市地铁"));
		page(article);
		click(article, R.id.tool_favorite_imgBtn);
		toast(article.getString(R.string.ToFav));
		assertEquals(R.drawable.tool_favorite_press, icon(article));
		Activity pics = open(tap(home, "组图：春日花海"));
		waitFor("the picture set", () -> ((TextView) pics.findViewById(R.id.image_title)).length() > 0);
		click(pics, R.id.tool_favorite_imgBtn);
		assertEquals(R.drawable.tool_favorite_press, icon(pics));
		DrabeTroLinktoDetail link = open(tap(column(main, "科技"), "问答：如何防范"));
		WebView web = (WebView) link.findViewById(R.id.news_content_webview);
		waitFor("the link", () -> shadowOf(web).getLastLoadedUrl() != null);
		click(link, R.id.tool_favorite_imgBtn);
		assertEquals(R.drawable.tool_favorite_press, icon(link));
		fav = fromMenu(main, R.id.slidingmenu_fav);
		ListView list = (ListView) fav.findViewById(R.id.news_listview);
		assertEquals(3, list.getAdapter().getCount());
		Intent opened = tap(fav, "问答：如何防范");
		assertEquals(DrabeTroLinktoDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals(32, opened.getIntExtra("contentid", 0));
		click(article, R.id.tool_favorite_imgBtn);
		toast(article.getString(R.string.UnFav));
		assertEquals(R.drawable.tool_favorite_normal, icon(article));
		fav = fromMenu(main, R.id.slidingmenu_fav);
		assertEquals(2, ((ListView) fav.findViewById(R.id.news_listview)).getAdapter().getCount());
	}

	@Test
	public void favouritesLoadMoreAndOpenALaterRow() {
		DrabeTroActivity main = startApp();
		FavDBHelper db = new FavDBHelper(main);
		for (int i = 1; i <= 25; i++) {
			Favdata f = new Favdata();
			f.setContentId(i);
			f.setModelid(1);
			f.setTitle("收藏" + i + "号");
			db.SynchronyData2DB(f);
		}
		db.Close();
		DrabeTroFavNews fav = fromMenu(main, R.id.slidingmenu_fav);
		ListView list = (ListView) fav.findViewById(R.id.news_listview);
		assertEquals(20, list.getAdapter().getCount());
		fav.onFooterRefresh(null);
		later(1000);
		waitFor("the second page", () -> list.getAdapter().getCount() == 25);
		assertEquals(22, tap(fav, "收藏22号").getIntExtra("contentid", 0));
	}
}
