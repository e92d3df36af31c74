/*
 * Drives the weibo screens end to end against the stub news server. Each test starts the app, taps
 * the weibo icon in the right panel, opens the intent that tap yields, and then works the list,
 * post, share and link screens through their views. tapWeibo can store a splash config before the
 * tap, so the enabled flag and platform come from the test rather than the server. rows waits for
 * an adapter to reach a row count, and tapPost finds a post by id and returns the intent its row
 * starts. pull calls a screen's refresh listener directly, then waits out its delay and its
 * workers.
 */
package com.drabetro.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.host.HostTest;
import com.drabetro.model.CmsWeibo;
import com.drabetro.model.CmsWeiboComment;
import com.drabetro.model.SplashData;
import com.drabetro.rmlt.R;
import com.drabetro.share.ShareUsingHelp;
import com.drabetro.stub.weibo.WeiboStandIn;
import com.drabetro.tool.Tool;

/** J34-J37: the official weibo, a post, repost/comment, a link in a post. */
public class WeiboJobsTest extends HostTest {

	/** Starts the app and taps 微博 in the right panel; platform null keeps the server's config. */
	private static Intent tapWeibo(String platform, int enabled) throws Exception {
		startApp();
		// Stored after startApp and before the tap, so the right panel reads the test's values
		// instead of the server's.
		if (platform != null)
			Tool.storeSplashData(DrabeTro.getMyDrabeTroHome(), new SplashData(
					new JSONObject().put("weiboEnabled", enabled).put("weiboPlatform", platform)));
		// The result is null when the tap starts no screen, as with weibo disabled.
		return app(rightPanel(), "app:weibo");
	}

	private static ListView rows(Activity screen, final int atLeast) {
		final ListView list = (ListView) screen.findViewById(R.id.weibos_listview);
		// The null check keeps the count from being read before the screen has set an adapter at
		// all.
		waitFor("the rows", () -> list.getAdapter() != null && list.getAdapter().getCount() >= atLeast);
		return list;
	}

	/** Taps the row of that post; the post screen's intent. */
	private static Intent tapPost(DrabeTroWeibo weibo, String id) {
		// Two rows are needed because row 0 is skipped and the search reads posts from index 1.
		ListView list = rows(weibo, 2);
		// The loop has no end test and leaves only on a match, so the id must be among the loaded
		// rows.
		for (int i = 1;; i++) {
			if (id.equals(((CmsWeibo) list.getAdapter().getItem(i)).getId())) {
				// A fresh row view is built for the item and clicked, which runs the row's click
				// handling without the list laying it out.
				list.getAdapter().getView(i, null, list).performClick();
				return nextStarted("the post", weibo);
			}
		}
	}

	/** A pull down (header) or up, released: the list's listener after its 1 s wait. */
	private static void pull(Activity screen, boolean down) {
		com.drabetro.view.PullToRefreshView view = (com.drabetro.view.PullToRefreshView) screen
				.findViewById(R.id.main_pull_refresh_view);
		if (down)
			((com.drabetro.view.PullToRefreshView.OnHeaderRefreshListener) screen).onHeaderRefresh(view);
		else
			((com.drabetro.view.PullToRefreshView.OnFooterRefreshListener) screen).onFooterRefresh(view);
		// Advances the main looper by one second so the listener's delayed work runs.
		// listedOnMainThread then waits for the screen's workers and checks that the list agrees
		// with its adapter.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		listedOnMainThread((ListView) screen.findViewById(R.id.weibos_listview), screen.getClass());
	}

	@Test
	public void officialWeiboShowsTheAccountPagesAndFollowsThroughSina() throws Exception {
		// A null platform leaves the server's config, under which the screen opens as a standalone
		// page rather than a tab.
		Intent intent = tapWeibo(null, 0);
		assertFalse(intent.getBooleanExtra("isTab", true));
		DrabeTroWeibo weibo = open(intent);
		final ListView list = rows(weibo, 11);
		assertEquals("rmltnews 12800听众 56收听", text(weibo, R.id.username_tv) + " "
				+ text(weibo, R.id.user_audience_tv) + " " + text(weibo, R.id.user_listen_tv));
		assertEquals(11, list.getAdapter().getCount());
		// Pulling up appends one older post, id 2994, at index 11. Pulling down reloads only the
		// newest page, so the count drops back to 11.
		pull(weibo, false);
		waitFor("the older posts", () -> list.getAdapter().getCount() == 12);
		assertEquals("2994", ((CmsWeibo) list.getAdapter().getItem(11)).getId());
		pull(weibo, true);
		waitFor("the newest page", () -> list.getAdapter().getCount() == 11);

		final Button follow = (Button) weibo.findViewById(R.id.send_btn);
		assertEquals("收听", follow.getText().toString());
		follow.performClick();
		waitFor("followed", () -> "已收听".equals(follow.getText().toString()));
		assertTrue(WeiboStandIn.sent.contains("sina follow 1900800100"));
		// Opened again, the loaded page keeps the button at 已收听.
		DrabeTroWeibo again = open(intent);
		rows(again, 11);
		assertEquals("已收听", text(again, R.id.send_btn));
		// A followed button is also made unclickable, so the follow can't be sent twice.
		assertFalse(again.findViewById(R.id.send_btn).isClickable());
	}

	@Test
	public void qqFollowSignsInThenFollowsOnReturn() throws Exception {
		// Built through a controller rather than open, so the test can pause and resume this
		// screen the way a return from sign-in does.
		ActivityController<DrabeTroWeibo> c = Robolectric.buildActivity(DrabeTroWeibo.class, tapWeibo("qq", 1))
				.setup();
		rows(c.get(), 11);
		c.get().findViewById(R.id.send_btn).performClick();
		// QQ's sign-in screen; the user comes back from it
		open(nextStarted("the QQ sign-in", c.get()));
		// After the sign-in screen has run, oauthQQNull reports that QQ credentials are stored.
		// The pause and resume then stand for coming back, and the screen sends the follow on
		// resume.
		assertFalse(ShareUsingHelp.oauthQQNull(c.get()));
		c.pause().resume();
		waitFor("followed", () -> "已收听".equals(text(c.get(), R.id.send_btn)));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weiboDisabledInTheConfigShowsItsDialog() throws Exception {
		// With weiboEnabled 0, the tap starts no screen and shows the dialog instead.
		assertNull(tapWeibo("sina", 0));
		assertEquals("微博功能暂未开通", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void offlineShowsTheToastAndRefreshRetries() throws Exception {
		Intent intent = tapWeibo(null, 0);
		DrabeTroWeibo weibo = open(intent);
		rows(weibo, 11);
		// The first page is loaded while online and only then is the network cut, so the post row
		// is still there to tap.
		online(false);
		open(tapPost(weibo, "3004"));
		toast("网络不给力，请检查网络连接");
		// Cleared so the next toast check can't be met by the toast just shown.
		ShadowToast.reset();
		DrabeTroWeibo off = open(intent);
		toast("网络不给力，请检查网络连接");
		// When nothing could load, the top button offers a refresh, and clicking it once back
		// online loads the first page again.
		assertEquals("刷新", text(off, R.id.send_btn));
		online(true);
		off.findViewById(R.id.send_btn).performClick();
		rows(off, 11);
		// the server out of reach: the loading ends and the button retries
		serverDown(() -> {
			DrabeTroWeibo down = open(intent);
			waitFor("the failed load", () -> down.findViewById(R.id.progressBar_up).getVisibility() == View.GONE);
			assertTrue(down.findViewById(R.id.send_btn).isClickable());
		});
	}

	@Test
	public void postShowsTextPicturesCountsAndPagedComments() throws Exception {
		DrabeTroWeibo weibo = open(tapWeibo(null, 0));
		DrabeTroWeiboDetail post = open(tapPost(weibo, "3004"));
		ListView comments = rows(post, 3);
		// The content is a Spanned: links carry MyURLSpan and topics carry a ForegroundColorSpan.
		// Each span is found by type and compared by the text it covers.
		Spanned text = (Spanned) ((TextView) post.findViewById(R.id.weibo_content)).getText();
		DrabeTroWeiboDetail.MyURLSpan link = text.getSpans(0, text.length(), DrabeTroWeiboDetail.MyURLSpan.class)[0];
		assertEquals("http://api.news.example/share/1.html",
				text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
		ForegroundColorSpan topic = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals("#城市交通#", text.subSequence(text.getSpanStart(topic), text.getSpanEnd(topic)).toString());
		assertEquals(2, ((GridView) post.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals("新闻客户端 12800听众 来自新浪微博 36", text(post, R.id.username_tv) + " "
				+ text(post, R.id.user_audience_tv) + " " + text(post, R.id.weibo_from) + " "
				+ text(post, R.id.weibo_report_count));
		// Row 0 is not a comment, so the comment count is the row count minus one and the last
		// comment sits at index n.
		int n = comments.getAdapter().getCount() - 1;
		assertEquals(String.valueOf(n), text(post, R.id.weibo_comment_count));
		assertEquals("终于等到了！", ((CmsWeiboComment) comments.getAdapter().getItem(n)).getText());

		// Post 3001 has more than one page of comments. It shows 11 rows at first and 12 after
		// pulling up, and a pull down reloads only the newest page.
		DrabeTroWeiboDetail morning = open(tapPost(weibo, "3001"));
		final ListView list = rows(morning, 11);
		pull(morning, false);
		waitFor("more comments", () -> list.getAdapter().getCount() == 12);
		assertEquals("早安1", ((CmsWeiboComment) list.getAdapter().getItem(11)).getText());
		pull(morning, true);
		waitFor("the newest comments", () -> list.getAdapter().getCount() == 11);
	}

	@Test
	public void repostedPostShowsItsOwnCountsAndVideoOpens() throws Exception {
		DrabeTroWeibo weibo = open(tapWeibo(null, 0));
		DrabeTroWeiboDetail post = open(tapPost(weibo, "3002"));
		rows(post, 1);
		// The repost block is waited for on its own, since the row count says nothing about
		// whether it has been filled.
		waitFor("the post", () -> post.findViewById(R.id.weibo_report_content_layout).getVisibility() == View.VISIBLE);
		assertEquals("@市气象台:暴雨黄色预警：明日有大到暴雨，请减少外出。", text(post, R.id.weibo_report_content));
		assertEquals("评论48 转发210", "评论" + text(post, R.id.weibo_report__comment_count) + " 转发"
				+ text(post, R.id.weibo_report__report_count));
		// The reposted post's pictures go in their own grid, apart from the post's grid.
		assertEquals(1, ((GridView) post.findViewById(R.id.weibo_report_gridview)).getAdapter().getCount());

		DrabeTroWeiboDetail video = open(tapPost(weibo, "3003"));
		waitFor("the video", () -> video.findViewById(R.id.vedio_show_layout).getVisibility() == View.VISIBLE);
		// Clicking the video block starts a screen that receives the url in the vedioUrl extra.
		video.findViewById(R.id.vedio_show_layout).performClick();
		assertEquals("http://img.news.example/video/41.mp4",
				nextStarted("the video", video).getStringExtra("vedioUrl"));
	}

	@Test
	public void commentSentShowsUnderThePost() throws Exception {
		DrabeTroWeibo weibo = open(tapWeibo(null, 0));
		// A controller again: the post is paused while the share screen is in front and resumed
		// afterwards, which is when it shows the new comment.
		ActivityController<DrabeTroWeiboDetail> c = Robolectric
				.buildActivity(DrabeTroWeiboDetail.class, tapPost(weibo, "3003")).setup();
		final DrabeTroWeiboDetail post = c.get();
		rows(post, 2);
		post.findViewById(R.id.weibo_transmit_btn).performClick();
		Intent intent = nextStarted("the repost screen", post);
		// transmitOrComent is 1 for a repost and 2 for a comment, and the repost screen also gets
		// a default text.
		assertEquals("1 转发微博", intent.getIntExtra("transmitOrComent", 0) + " " + intent.getStringExtra("defaultContent"));
		post.findViewById(R.id.weibo_comment_btn).performClick();
		intent = nextStarted("the share screen", post);
		assertEquals(2, intent.getIntExtra("transmitOrComent", 0));
		assertEquals("3003", intent.getStringExtra("weiboid"));
		c.pause();
		DrabeTroShare share = open(intent);
		assertEquals("评论 评论", text(share, R.id.title_tv) + " " + text(share, R.id.share_content_et));
		// nanoTime makes the text unique, so a comment sent earlier to the same running stub
		// server can't satisfy the check.
		final String mine = "真好看" + System.nanoTime();
		((EditText) share.findViewById(R.id.share_content_et)).setText(mine);
		share.findViewById(R.id.send_btn).performClick();
		// The share screen finishes itself once the send has gone through.
		waitFor("sent", share::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		c.resume();
		final ListView list = (ListView) post.findViewById(R.id.weibos_listview);
		// The resume reloads the comments. Waiting for the post's workers and comparing counts
		// guards against rows changing off the main thread.
		listedOnMainThread(list, DrabeTroWeiboDetail.class);
		// The newest comment comes first, at index 1 after row 0.
		waitFor("my comment", () -> mine.equals(((CmsWeiboComment) list.getAdapter().getItem(1)).getText()));
	}

	@Test
	public void linkInAPostOpensTheLinkPage() throws Exception {
		DrabeTroWeiboDetail post = open(tapPost(open(tapWeibo(null, 0)), "3004"));
		rows(post, 2);
		TextView content = (TextView) post.findViewById(R.id.weibo_content);
		Spanned text = (Spanned) content.getText();
		// The span's onClick is called directly, as a tap on the link would call it. The link page
		// gets the url in the same vedioUrl extra the video uses.
		text.getSpans(0, text.length(), DrabeTroWeiboDetail.MyURLSpan.class)[0].onClick(content);
		Intent intent = nextStarted("the link page", post);
		assertEquals("http://api.news.example/share/1.html", intent.getStringExtra("vedioUrl"));
		DrabeTroWeiboLinkDetail page = open(intent);
		assertEquals("微博内部链接", text(page, R.id.title_tv));
	}
}
