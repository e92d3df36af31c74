/*
 * Exercises the reading screens against the stub news server: articles, link items, picture sets,
 * favourites, sharing, comments, links inside an article and the text size. The helpers form a
 * chain. column picks a home column, and press finds a news row by title prefix through row and
 * clicks it. tap also returns the started intent for open to run, and page waits for the HTML the
 * detail screen loads. Network state is switched with online and serverDown. serverCommentLogin
 * edits the server's config in place, so each test that changes it restores it in a finally block.
 */
package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.db.ArticleDBHelper;
import com.drabetro.db.FavDBHelper;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.host.HostTest;
import com.drabetro.model.Article;
import com.drabetro.model.Favdata;
import com.drabetro.model.News;
import com.drabetro.rmlt.R;
import com.drabetro.service.rmlt.DownloadService;
import com.drabetro.stub.weibo.WeiboStandIn;

import stubs.server.NewsServer;

/** J13-J19: an article or link item, favourites, sharing, comments, links in an article, text size. */
public class ReadingTest extends HostTest {

	/** Shows the column with this name on the home screen, through the left menu. */
	static DrabeTroHome column(DrabeTroActivity main, String name) {
		// Clicks every row whose item equals the name, then returns whatever home screen the
		// static getter holds afterwards.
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
		press(screen, title);
		return nextStarted(title, screen);
	}

	static void press(Activity screen, String title) {
		final ListView list = (ListView) screen.findViewById(R.id.news_listview);
		// The list fills asynchronously, so the wait polls row and the index is looked up once
		// more after the wait succeeds.
		waitFor(title, () -> row(list, title) >= 0);
		int i = row(list, title);
		// The row's view is built from the adapter so the click carries a real view, with both
		// position and id set to the row index.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	static int row(ListView list, String title) {
		ListAdapter a = list.getAdapter();
		// Returns the first row whose News title starts with the prefix. Returns -1 while the
		// adapter is unset or no row matches. Items that are not News are skipped.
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
		// Waits for loadDataWithBaseURL rather than loadUrl, because the article arrives as HTML
		// data; data is that HTML.
		waitFor("the page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static View popup(int id) {
		// Looks the id up in the content of the most recently shown popup window, where the share
		// buttons are.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	static int icon(Activity a) {
		// The resource id the favourite button's background was created from tells the pressed
		// icon from the normal one.
		return shadowOf(a.findViewById(R.id.tool_favorite_imgBtn).getBackground()).getCreatedFromResId();
	}

	static void later(int ms) {
		// Advances the main looper's clock so that posts delayed by up to ms run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void articleShowsContentBadgeAndIsRead() {
		startApp();
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		ListView list = (ListView) home.findViewById(R.id.news_listview);
		Intent intent = tap(home, "全市地铁");
		News news = (News) list.getAdapter().getItem(row(list, "全市地铁"));
		// The subway article has content id 1, and the read-news store must then hold that same
		// id.
		assertEquals(1, intent.getIntExtra("contentid", 0));
		DrabeTroArticaleDetail detail = open(intent);
		assertTrue(page(detail).contains("贯通城市南北"));
		// The count badge is the second child of the comment button layout's parent, and it shows
		// the list item's comment count.
		TextView badge = (TextView) ((ViewGroup) detail.findViewById(R.id.tool_comment_imgBtn_layout).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(String.valueOf(news.getComments()), badge.getText().toString());
		NewsDealDBHelper read = new NewsDealDBHelper(detail);
		assertTrue(read.Exist(1));
		read.Close();
	}

	@Test
	public void articleOfflineFromStoreAndNoNetworkElsewhere() {
		DrabeTroActivity main = startApp();
		DrabeTroHome home = column(main, "要闻");
		DrabeTroArticaleDetail detail = open(tap(home, "今年夏粮"));
		assertTrue(page(detail).contains("单产创历史新高"));
		// The article is favourited while online, so the favourites list has a row to press once
		// offline.
		click(detail, R.id.tool_favorite_imgBtn);
		online(false);
		DrabeTroFavNews fav = fromMenu(main, R.id.slidingmenu_fav);
		press(fav, "今年夏粮");
		toast(fav.getString(R.string.net_isnot_response));
		// Offline, pressing the favourite only shows a toast and starts no screen.
		assertEquals(null, shadowOf(fav).peekNextStartedActivity());
		ShadowToast.reset();
		// Opening the article from the home list while offline still shows the stored copy, along
		// with the same toast.
		detail = open(tap(home, "今年夏粮"));
		toast(detail.getString(R.string.net_isnot_response));
		assertTrue(page(detail).contains("单产创历史新高"));
		// a network with the server out of reach: the same toast and the stored copy
		online(true);
		ShadowToast.reset();
		serverDown(() -> {
			DrabeTroArticaleDetail stored = open(tap(home, "今年夏粮"));
			toast(stored.getString(R.string.net_isnot_response));
			assertTrue(page(stored).contains("单产创历史新高"));
		});
		// an article stored here that the server no longer has: the same toast and the stored copy
		ArticleDBHelper store = new ArticleDBHelper(detail);
		// Id 2 is the article read above, as its page text shows. Storing its copy again under 99
		// leaves a local article the server has no record of.
		Article article = store.GetArticleItemEntity(2);
		article.setContentid(99);
		store.SynchronyData2DB(article);
		store.Close();
		ShadowToast.reset();
		// Opening by content id alone, with no list row, takes the path where the server does not
		// know the id.
		DrabeTroArticaleDetail refused = open(new Intent(detail, DrabeTroArticaleDetail.class).putExtra("contentid", 99));
		toast(refused.getString(R.string.net_isnot_response));
		assertTrue(page(refused).contains("单产创历史新高"));
	}

	@Test
	public void offlinePackageArticleOpensOfflineAndOnline() {
		DrabeTroActivity main = startApp();
		DrabeTroSetting setting = fromMenu(main, R.id.slidingmenu_setting);
		click(setting, R.id.lixianSetting_layout);
		// The offline-download row starts a service rather than a screen. The test builds that
		// service from the started intent, runs its onCreate, and waits until it stops itself.
		Intent start = shadowOf(setting).getNextStartedService();
		DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
		waitFor("the offline packages", () -> shadowOf(service).isStoppedBySelf());
		online(false);
		DrabeTroHome home = column(main, "要闻");
		Intent intent = tap(home, "今年夏粮");
		// The extra key is spelled offlilne in the intent; with packages stored and no network,
		// the row opens in offline mode.
		assertTrue(intent.getBooleanExtra("offlilne", false));
		String shown = page(open(intent));
		// Offline the image points at a local file under an image folder; online the same image
		// comes from the image server.
		assertTrue(shown, shown.matches("(?s).*src=\"file://[^\"]*/image/a2-400x300.png.*"));
		online(true);
		assertTrue(page(open(tap(home, "今年夏粮"))).contains("src=\"http://img.news.example/a2-400x300.png"));
		online(false);
		// J22, offline: a pic: link shows the packed picture; the video link stays on the server
		DrabeTroArticaleDetail a = open(tap(column(main, "体育"), "城市马拉松"));
		shown = page(a);
		// The video link keeps its server URL even offline.
		assertTrue(shown, shown.contains("href=\"http://img.news.example/video/42.mp4\""));
		Matcher pic = Pattern.compile("href=\"(pic:[^\"]+)\"").matcher(shown);
		assertTrue(pic.find());
		WebView web = (WebView) a.findViewById(R.id.news_content_webview);
		// Calling the web view client directly stands in for a tap on the pic: link. The image
		// screen then gets a path to an existing file and decodes it to a bitmap.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pic.group(1));
		DrabeTroSingleImageShow image = open(nextStarted("the picture", a));
		assertTrue(new File(image.getIntent().getStringExtra("url")).isFile());
		assertNotNull(((BitmapDrawable) ((ImageView) image.findViewById(R.id.image)).getDrawable()).getBitmap());
	}

	@Test
	public void favouritesAddListOpenRemove() {
		DrabeTroActivity main = startApp();
		DrabeTroFavNews fav = fromMenu(main, R.id.slidingmenu_fav);
		// With no favourites stored, the list screen shows the add-favourite hint as a toast.
		toast(fav.getString(R.string.addFav));
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		DrabeTroArticaleDetail article = open(tap(home, "全市地铁"));
		page(article);
		click(article, R.id.tool_favorite_imgBtn);
		toast(article.getString(R.string.ToFav));
		assertEquals(R.drawable.tool_favorite_press, icon(article));
		Activity pics = open(tap(home, "组图：春日花海"));
		// A picture set loads no HTML page, so it counts as ready once its title text is filled.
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
		// The three favourites are the article, the picture set and the link item.
		assertEquals(3, list.getAdapter().getCount());
		Intent opened = tap(fav, "问答：如何防范");
		// A favourited link item reopens as a link screen with its content id, 32.
		assertEquals(DrabeTroLinktoDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals(32, opened.getIntExtra("contentid", 0));
		// The article screen is still alive, so a second tap on its button removes the favourite
		// and the icon returns to normal, leaving two rows.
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
		// 25 favourites are written straight to the store, more than the 20 that the first page
		// shows.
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
		// The footer refresh is called directly; later lets its delayed work run, and the second
		// page then brings rows 21 to 25.
		fav.onFooterRefresh(null);
		later(1000);
		listedOnMainThread(list, DrabeTroFavNews.class);
		waitFor("the second page", () -> list.getAdapter().getCount() == 25);
		// A row from the second page opens with its own content id.
		assertEquals(22, tap(fav, "收藏22号").getIntExtra("contentid", 0));
	}

	@Test
	public void shareSinaQqSmsEmail() {
		startApp();
		DrabeTroArticaleDetail a = open(tap(DrabeTro.getMyDrabeTroHome(), "全市地铁"));
		page(a);
		// The share text is @ and the app name, then the title between # signs, then the article's
		// share URL.
		String text = "@" + a.getString(R.string.app_name) + "#全市地铁新线路今日开通运营#http://api.news.example/share/1.html";
		for (int button : new int[] { R.id.share_sina_btn, R.id.share_qq_btn }) {
			click(a, R.id.tool_free_imgBtn);
			popup(button).performClick();
			DrabeTroShare share = open(nextStarted("share", a));
			EditText edit = (EditText) share.findViewById(R.id.share_content_et);
			assertEquals(text, edit.getText().toString());
			// A blank text is refused with a toast and the screen stays open; the full text then
			// sends and the screen finishes.
			edit.setText(" ");
			click(share, R.id.send_btn);
			toast(a.getString(R.string.screens_content_not_null));
			edit.setText(text);
			click(share, R.id.send_btn);
			waitFor("sent", share::isFinishing);
			assertTrue(WeiboStandIn.sent.contains(share.getIntent().getStringExtra("shareType") + " post " + text));
		}
		click(a, R.id.tool_free_imgBtn);
		popup(R.id.share_sms_btn).performClick();
		Intent sms = nextStarted("sms", a);
		// SMS goes out as an smsto: intent with the text in sms_body.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(text, sms.getStringExtra("sms_body"));
		click(a, R.id.tool_free_imgBtn);
		popup(R.id.share_email_btn).performClick();
		// For e-mail, the started intent carries the mail intent in its EXTRA_INTENT extra, and
		// the text is in that inner intent.
		Intent mail = nextStarted("e-mail", a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Opens the titled article from home and waits for its page. It then taps the comment button
	 * and returns the comment screen once its list has an adapter, which may still be empty.
	 */
	static DrabeTroComment comments(String title) {
		DrabeTroArticaleDetail a = open(tap(DrabeTro.getMyDrabeTroHome(), title));
		page(a);
		click(a, R.id.tool_comment_imgBtn);
		DrabeTroComment c = open(nextStarted("comments", a));
		ListView list = (ListView) c.findViewById(R.id.news_listview);
		waitFor("the comments", () -> list.getAdapter() != null);
		return c;
	}

	static void menu(ListView list, int row, int item) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Tapping a row opens a popup whose content view is itself the option list; item picks one
		// of its rows by position.
		AdapterView<?> menu = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.performItemClick(null, item, item);
	}

	@Test
	public void commentsOfflineToastThenReloadShowsThem() {
		startApp();
		DrabeTroArticaleDetail a = open(tap(DrabeTro.getMyDrabeTroHome(), "全市地铁"));
		page(a);
		online(false);
		// The comment screen opened offline shows a toast; the reload image retries once the
		// network is back.
		click(a, R.id.tool_comment_imgBtn);
		DrabeTroComment c = open(nextStarted("comments", a));
		toast(c.getString(R.string.net_isnot_response));
		online(true);
		click(c, R.id.reloading_image);
		ListView list = (ListView) c.findViewById(R.id.news_listview);
		waitFor("the comments", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// After a successful load the pull-refresh list is shown and the upper progress bar is
		// hidden.
		assertEquals(View.VISIBLE, c.findViewById(R.id.main_pull_refresh_view).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.progressBar_up).getVisibility());
	}

	@Test
	public void commentsLoadOrPostFailingSaySoAndAPostStillLists() {
		startApp();
		DrabeTroArticaleDetail a = open(tap(DrabeTro.getMyDrabeTroHome(), "全市地铁"));
		page(a);
		click(a, R.id.tool_comment_imgBtn);
		// The intent is taken while the server is up, so only the comment screen's own loading
		// meets the outage.
		Intent intent = nextStarted("comments", a);
		// A one-element array, so the screen opened inside the lambda can still be used after it.
		DrabeTroComment[] c = { null };
		serverDown(() -> {
			c[0] = open(intent);
			waitFor("the reload image", () -> c[0].findViewById(R.id.reloading_image).getVisibility() == View.VISIBLE);
			send(c[0], "沙发");
			// Posting while the server is down shows a failure toast and hides the progress bar.
			toast(c[0].getString(R.string.CommentFaliure));
			assertEquals(View.GONE, c[0].findViewById(R.id.progressBar_up).getVisibility());
		});
		// Outside serverDown the same screen posts again and succeeds.
		send(c[0], "沙发");
		toast(c[0].getString(R.string.CommentSuccess));
	}

	@Test
	public void commentsSendLoadMoreAndMenu() {
		startApp();
		DrabeTroComment c = comments("国产大飞机");
		// This article's comments carry topic id 12.
		assertEquals(12, c.getIntent().getIntExtra("topicid", 0));
		ListView list = (ListView) c.findViewById(R.id.news_listview);
		// before is the first page's row count before any post.
		int before = list.getAdapter().getCount();
		click(c, R.id.send_comment_imagebutton);
		toast(c.getString(R.string.CommentContentNotNull));
		EditText edit = (EditText) c.findViewById(R.id.input_comment_edit);
		for (int n = 1; n <= 11; n++) {
			edit.setText("坐过了" + n);
			click(c, R.id.send_comment_imagebutton);
			// Each send clears the input once it goes out, so the loop waits for that before the
			// next post.
			waitFor("sent", () -> edit.length() == 0);
		}
		toast(c.getString(R.string.CommentSuccess));
		// After 11 posts the list still shows one page of 10, newest first.
		assertEquals(10, list.getAdapter().getCount());
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.comment_item_content);
		assertEquals("坐过了11", first.getText().toString());
		c.onFooterRefresh(null);
		later(1000);
		listedOnMainThread(list, DrabeTroComment.class);
		// The second page raises the count to at most 20. With before = 3 the total is 14 and all
		// rows show; with before = 10 the total of 21 is capped at 20.
		waitFor("more comments", () -> list.getAdapter().getCount() == Math.min(20, before + 11));
		c.onHeaderRefresh(null);
		later(1000);
		listedOnMainThread(list, DrabeTroComment.class);
		// A header refresh drops the list back to the first page of 10.
		waitFor("the first page again", () -> list.getAdapter().getCount() == 10);
		// Option 0 supports a comment: the first time succeeds and the second says it is already
		// supported. Option 2 reports a comment and gives the same pair of toasts. Option 1 on row
		// 1 moves focus to the input.
		menu(list, 0, 0);
		toast(c.getString(R.string.SurportSuccess));
		menu(list, 0, 0);
		toast(c.getString(R.string.HadSurportFailure));
		menu(list, 0, 2);
		toast(c.getString(R.string.ReportJUSuccess));
		menu(list, 0, 2);
		toast(c.getString(R.string.HadReportJUFailure));
		menu(list, 1, 1);
		assertTrue(edit.hasFocus());
	}

	/** The server's own rule: comments only from signed-in users (1) or from anyone (0). */
	static void serverCommentLogin(int login) throws Exception {
		// Reaches the stub server's private data field by reflection and sets
		// splash.isCommentLogin in its JSON.
		Field data = NewsServer.class.getDeclaredField("data");
		data.setAccessible(true);
		// The write is made while holding the server object's lock, so code that reads the data
		// under that lock sees either the old value or the new one whole.
		synchronized (server) {
			((JSONObject) data.get(server)).getJSONObject("splash").put("isCommentLogin", login);
		}
	}

	static DrabeTroComment send(DrabeTroComment c, String text) {
		((EditText) c.findViewById(R.id.input_comment_edit)).setText(text);
		click(c, R.id.send_comment_imagebutton);
		return c;
	}

	@Test
	public void commentNeedsLoginWhenTheConfigSays() throws Exception {
		// The rule is set before the app starts, so the app starts with 1 in its splash config and
		// sending opens the login screen.
		serverCommentLogin(1);
		try {
			startApp();
			Intent login = nextStarted("login", send(comments("全市地铁"), "沙发"));
			assertEquals(DrabeTroLoginActivity.class.getName(), login.getComponent().getClassName());
			// isRegistActivity 0 is checked against a default of 2, so a missing extra fails the
			// test.
			assertEquals(0, login.getIntExtra("isRegistActivity", 2));
		} finally {
			serverCommentLogin(0);
		}
	}

	@Test
	public void commentRefusedShowsTheServersMessage() throws Exception {
		startApp();
		DrabeTroComment c = comments("全市地铁");
		// Here the rule changes after the app has started, so the app still posts; the toast is
		// the refusal text the server sends back.
		serverCommentLogin(1);
		try {
			send(c, "沙发");
			toast("请先登录再发表评论");
		} finally {
			serverCommentLogin(0);
		}
	}

	@Test
	public void linksInAnArticleOpenTheirScreens() {
		startApp();
		DrabeTroArticaleDetail a = open(tap(DrabeTro.getMyDrabeTroHome(), "城市马拉松"));
		// Each href in the page is fed to the web view client in order, and the intent it starts
		// is recorded.
		Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(page(a));
		WebView web = (WebView) a.findViewById(R.id.news_content_webview);
		String[] shown = new String[4];
		for (int i = 0; href.find(); i++) {
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href.group(1));
			Intent next = nextStarted(href.group(1), a);
			// Intents without a component are described by action, data and type. Other intents
			// are described by class name without the shared prefix, plus the extra picked by
			// position from the key array. So the i-th link must be of the kind its key expects,
			// and a fifth link would overflow shown.
			shown[i] = next.getComponent() == null ? next.getAction() + " " + next.getDataString() + " " + next.getType()
					: next.getComponent().getClassName().replace("com.drabetro.android.DrabeTro", "") + " "
							+ next.getExtras().get(new String[] { "contentid", "url", "", "vedioUrl" }[i]);
		}
		assertEquals("[ArticaleDetail 1, SingleImageShow http://img.news.example/a14-400x300.png, "
				+ "android.intent.action.VIEW http://img.news.example/video/42.mp4 video/*, "
				+ "WeiboLinkDetail http://api.news.example/share/4.html]", java.util.Arrays.toString(shown));
	}

	@Test
	public void linkItemPageBadgeFavouriteCommentShareBack() {
		DrabeTroActivity main = startApp();
		DrabeTroHome home = column(main, "科技");
		DrabeTroLinktoDetail link = open(tap(home, "问答：如何防范"));
		ListView list = (ListView) home.findViewById(R.id.news_listview);
		// The item's comment count decides the badge: visible when above zero, gone otherwise.
		int comments = ((News) list.getAdapter().getItem(row(list, "问答：如何防范"))).getComments();
		WebView web = (WebView) link.findViewById(R.id.news_content_webview);
		waitFor("the link", () -> shadowOf(web).getLastLoadedUrl() != null);
		// The screen loads the item's URL, 13.html, while favourite, comments and share use
		// content id 32.
		assertEquals("http://api.news.example/share/13.html", shadowOf(web).getLastLoadedUrl());
		TextView badge = (TextView) ((ViewGroup) link.findViewById(R.id.tool_comment_imgBtn_layout).getParent()).getChildAt(1);
		assertEquals(comments > 0 ? View.VISIBLE : View.GONE, badge.getVisibility());
		click(link, R.id.tool_favorite_imgBtn);
		toast(link.getString(R.string.ToFav));
		assertEquals(R.drawable.tool_favorite_press, icon(link));
		click(link, R.id.tool_comment_imgBtn);
		assertEquals(32, nextStarted("comments", link).getIntExtra("topicid", 0));
		click(link, R.id.tool_free_imgBtn);
		popup(R.id.share_sina_btn).performClick();
		assertEquals("@" + link.getString(R.string.app_name) + "#问答：如何防范电信诈骗？#http://api.news.example/share/32.html",
				nextStarted("share", link).getStringExtra("defaultContent"));
		// Two history entries give the web view a page to go back to; a link followed inside the
		// page loads in the same web view.
		shadowOf(web).pushEntryToHistory("http://api.news.example/share/13.html");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.news.example/share/12.html");
		assertEquals("http://api.news.example/share/12.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("http://api.news.example/share/12.html");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back goes back in the page history and keeps the screen open; the second
		// finishes it.
		link.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(link.isFinishing());
		link.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(link.isFinishing());
	}

	@Test
	public void textSizeIsKeptAndUsedByTheArticle() {
		DrabeTroActivity main = startApp();
		DrabeTroSetting setting = fromMenu(main, R.id.slidingmenu_setting);
		// Two passes: the first finds row 2 unselected and selects it, and the second finds it
		// selected, so the choice is kept. Each tap finishes the text-size screen.
		for (int pass = 0; pass < 2; pass++) {
			click(setting, R.id.textsetting_layout);
			DrabeTroSettingText text = open(nextStarted("text size", setting));
			ListView sizes = (ListView) text.findViewById(R.id.setting_textfont_listview);
			View big = sizes.getAdapter().getView(2, null, sizes);
			assertEquals(pass == 0 ? View.GONE : View.VISIBLE, big.findViewById(R.id.setting_selectd_btn).getVisibility());
			big.performClick();
			assertTrue(text.isFinishing());
		}
		DrabeTroArticaleDetail a = open(tap(DrabeTro.getMyDrabeTroHome(), "全市地铁"));
		page(a);
		WebView web = (WebView) a.findViewById(R.id.news_content_webview);
		// the page defines what the call sets: 16 px
		assertTrue(page(a).contains("big:function(){document.body.style.fontSize='16px'}"));
		// Finishing the page load makes the screen call the page's own big() function through a
		// javascript: URL. After 10 ms the web view is visible.
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
		assertEquals("javascript:$.controlFontSize.big()", shadowOf(web).getLastLoadedUrl());
		later(10);
		assertEquals(View.VISIBLE, web.getVisibility());
	}
}
