/*
 * Robolectric tests of the picture-set screen and the single-picture viewer. They cover the
 * captions while swiping, the comment count badge, the favourite toggle stored through
 * FavDBHelper, the comment and share intents, refusing actions before the set has loaded, opening
 * from the offline package, and double-tap zoom. tapHome taps a row on the home list and returns
 * the intent it starts, and openSet waits until the pager has an adapter, so both require the app
 * to be started first. tapPicture finds the first picture link in the article's HTML and feeds it
 * to the WebView's client as a tap would.
 */
package com.drabetro.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.db.FavDBHelper;
import com.drabetro.photoview.PhotoView;
import com.drabetro.rmlt.R;
import com.drabetro.service.rmlt.DownloadService;

public class PictureSetTest extends MediaTest {

	/** Taps the row of that content on the home list and returns the screen it asks for. */
	private static Intent tapHome(int contentid) {
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		ListView list = (ListView) home.findViewById(R.id.news_listview);
		// Waits for more than the slide header, so that news rows exist before one is tapped.
		waitFor("the home news", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		tapRow(list, contentid);
		return nextStarted("the item", home);
	}

	private static DrabeTroGroupPicsDetail openSet(Intent intent) {
		DrabeTroGroupPicsDetail set = open(intent);
		// The pager gets its adapter only once the set's pictures have loaded.
		waitFor("the pictures", () -> ((ViewPager) set.findViewById(R.id.guidePages)).getAdapter() != null);
		return set;
	}

	private static String captions(DrabeTroGroupPicsDetail screen) {
		View set = screen.getWindow().getDecorView();
		// Joins title, number and note with "|" so that one assertion checks all three captions.
		return text(set, R.id.image_title) + "|" + text(set, R.id.image_number) + "|" + text(set, R.id.image_note);
	}

	private static boolean favourite(int contentid) {
		// Opens its own helper and closes it after the single lookup.
		FavDBHelper favourites = new FavDBHelper(RuntimeEnvironment.getApplication());
		boolean stored = favourites.Exist(contentid);
		favourites.Close();
		return stored;
	}

	/** Taps the article's first "pic:" link or picture and returns the picture shown. */
	private static PhotoView tapPicture(DrabeTroArticaleDetail article) {
		WebView page = (WebView) article.findViewById(R.id.news_content_webview);
		waitFor("the article", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		// Matches the first src="..." or href="pic:..." value, whichever comes first in the HTML.
		Matcher img = Pattern.compile("(?:src=\"|href=\"pic:)([^\"]+)").matcher(html);
		assertTrue(img.find());
		// Calls the page's WebViewClient directly with a "pic:" URL, as a tap on the link would.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "pic:" + img.group(1));
		PhotoView photo = (PhotoView) open(nextStarted("the picture", article)).findViewById(R.id.image);
		// Waits until the viewer shows a drawable with an intrinsic width of 400.
		waitFor("the picture shown", () -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 400);
		return photo;
	}

	@Test
	public void swipeCaptionsBadgeFavouriteCommentAndShare() {
		startApp();
		DrabeTroGroupPicsDetail set = openSet(tapHome(21));
		assertEquals("组图：春日花海|1/3|郁金香盛开", captions(set));
		((ViewPager) set.findViewById(R.id.guidePages)).setCurrentItem(1);
		assertEquals("组图：春日花海|2/3|游客赏花拍照", captions(set));
		// The badge is the second child of the parent of the comment button's layout.
		TextView badge = (TextView) ((ViewGroup) set.findViewById(R.id.tool_comment_imgBtn_layout).getParent()).getChildAt(1);
		assertTrue(badge.isShown() && Integer.parseInt(badge.getText().toString()) > 0);

		set.findViewById(R.id.tool_favorite_imgBtn).performClick();
		assertToast(R.string.ToFav);
		FavDBHelper favourites = new FavDBHelper(set);
		// Ordered by id descending, the first entry is the favourite stored last.
		assertEquals("组图：春日花海", favourites.GetFavListByidAndOrder(1, 20, "id desc").get(0).getTitle());
		favourites.Close();
		// A second click removes the favourite, so content 21 is no longer stored.
		set.findViewById(R.id.tool_favorite_imgBtn).performClick();
		assertToast(R.string.UnFav);
		assertFalse(favourite(21));

		set.findViewById(R.id.tool_comment_imgBtn).performClick();
		Intent comments = nextStarted("the comments", set);
		assertEquals(DrabeTroComment.class.getName(), comments.getComponent().getClassName());
		assertEquals(21, comments.getIntExtra("topicid", 0));

		set.findViewById(R.id.tool_free_imgBtn).performClick();
		// The share button opens a popup window, and its share_sina_btn starts the share screen.
		shadowOf(set.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_sina_btn)
				.performClick();
		Intent share = nextStarted("the share screen", set);
		assertEquals(DrabeTroShare.class.getName(), share.getComponent().getClassName());
		assertEquals("@DrabeTro#组图：春日花海#http://api.news.example/share/21.html", share.getStringExtra("defaultContent"));
	}

	@Test
	public void favouriteOrCommentBeforeTheSetLoadsIsRefused() {
		startApp();
		// The intent is taken online and the set is then opened offline, so its load fails.
		Intent intent = tapHome(21);
		online(false);
		DrabeTroGroupPicsDetail set = open(intent);
		shadowOf(Looper.getMainLooper()).idle();
		assertToast(R.string.net_isnot_response);
		set.findViewById(R.id.tool_favorite_imgBtn).performClick();
		assertToast(R.string.FuntionCantBeUsed);
		assertFalse(favourite(21));
		ShadowToast.reset();
		set.findViewById(R.id.tool_comment_imgBtn).performClick();
		assertToast(R.string.FuntionCantBeUsed);
		assertNull(shadowOf(set).getNextStartedActivity());
		online(true);
		ShadowToast.reset();
		// A server that does not answer gives the same toast as no network.
		serverDown(() -> {
			open(intent);
			toast(RuntimeEnvironment.getApplication().getString(R.string.net_isnot_response));
		});
	}

	@Test
	public void setAndPictureOpenFromTheOfflinePackage() {
		// Built without an intent, the service downloads every package; the wait ends when it
		// stops itself.
		DownloadService download = Robolectric.buildService(DownloadService.class).create().get();
		waitFor("the offline package", () -> shadowOf(download).isStoppedBySelf());
		startOffline();
		// the network is back: the packaged set opens with its own pictures
		online(true);
		Intent intent = tapHome(21);
		assertTrue(intent.getBooleanExtra("offlilne", false));
		DrabeTroGroupPicsDetail set = openSet(intent);
		assertEquals("组图：春日花海|1/3|郁金香盛开", captions(set));
		assertTrue(set.groupPicSingles.get(0).getImage().startsWith("file://"));
		// offline again, the packaged article's picture opens from its file
		online(false);
		// Content 1 is a packaged article; offline, its picture opens from its file.
		tapPicture((DrabeTroArticaleDetail) open(tapHome(1)));
	}

	@Test
	public void pictureFromTheNetworkZoomsOnADoubleTap() {
		startApp();
		PhotoView photo = tapPicture((DrabeTroArticaleDetail) open(tapHome(14)));
		// fit holds the matrix as first shown, and zoomed holds it after the double tap.
		float[] fit = new float[9], zoomed = new float[9];
		photo.getImageMatrix().getValues(fit);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 4; i++) {
			// Down, up, down, up at the same point, 50 ms apart, make a double tap.
			photo.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i % 2 == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_UP, 100, 100, 0));
		}
		photo.getImageMatrix().getValues(zoomed);
		// A double tap from the fitted view scales it by three, within 0.01.
		assertEquals(3 * fit[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_X], 0.01);
	}
}
