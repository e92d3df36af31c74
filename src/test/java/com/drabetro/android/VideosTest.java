/*
 * Tests tab 2 of the main screen, the videos, and the video detail screen. It covers a first page
 * of ten, loading page two and refreshing page one by pulls, the long-pause refresh on empty tabs,
 * and playback. pullAt scrolls until the row is on screen and pulls the list's parent view. It
 * then moves the main looper on by one second, so the delayed load runs before the list is
 * checked.
 */
package com.drabetro.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.drabetro.rmlt.R;

public class VideosTest extends MediaTest {

	private static ListView videosTab() {
		ListView list = (ListView) tab(startApp(), 2, R.id.news_listview).findViewById(R.id.news_listview);
		waitFor("the videos", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		return list;
	}

	private static String title(ListView list, int i) {
		return text(list.getAdapter().getView(i, null, list), R.id.news_list_item_title);
	}

	/** Taps the first video and returns the screen it asks for. */
	private static Intent tapFirst(ListView list) {
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The list's context is the videos activity, so the cast gives the screen whose started
		// Intent is read.
		return nextStarted("the video", (DrabeTroVideos) list.getContext());
	}

	/** Scrolls to row i and pulls on there; the list loads a second later. */
	private static void pullAt(ListView list, int i, int dy) {
		list.setSelection(i);
		waitFor("row " + i, () -> list.getFirstVisiblePosition() <= i && i <= list.getLastVisiblePosition());
		pull((View) list.getParent(), dy);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		listedOnMainThread(list, DrabeTroVideos.class);
	}

	@Test
	public void listLoadsMoreRefreshesAndOpensAVideo() {
		ListView list = videosTab();
		assertEquals("视频：无人机表演点亮夜空", title(list, 0));
		// A pull of -300 at row 9, the last of page one, asks for page two, which adds a single
		// row and brings the count to 11.
		pullAt(list, 9, -300);
		waitFor("page 2", () -> list.getAdapter().getCount() == 11);
		assertEquals("视频：城市夜景之八", title(list, 10));
		// page 1 again, unchanged on the server: the list stays
		pullAt(list, 0, 300);
		// The count staying at 11 shows the page-one refresh did not drop the rows from page two.
		assertEquals(11, list.getAdapter().getCount());
		assertOpens(DrabeTroVideosDetail.class, 41, tapFirst(list));
	}

	/** Nothing cached and no network: the refresh after a long pause (message 11) has no list to refresh. */
	@Test
	public void longPauseWithNothingLoadedLeavesTheEmptyTabs() throws Exception {
		DrabeTroActivity main = startOffline();
		for (int i = 2; i <= 3; i++) {
			Activity screen = tab(main, i, R.id.news_listview);
			// The private field named handler is read by reflection so that message 11 can be sent
			// directly. noCrash wraps both the send and the wait for the screen's workers.
			Field handler = screen.getClass().getDeclaredField("handler");
			handler.setAccessible(true);
			Handler h = (Handler) handler.get(screen);
			noCrash(() -> {
				h.sendEmptyMessage(11);
				waitForWorkers(screen.getClass());
			});
			// After the message the reload image must still be visible, because there was never a
			// list to refresh.
			assertEquals(View.VISIBLE, screen.findViewById(R.id.reload_imageView).getVisibility());
		}
	}

	@Test
	public void itemShowsItsTextAndPlaysOnlyOnceLoaded() {
		Intent intent = tapFirst(videosTab());
		online(false);
		DrabeTroVideosDetail offline = open(intent);
		shadowOf(Looper.getMainLooper()).idle();
		assertToast(R.string.net_isnot_response);
		// Offline the detail has no data, so play gives the wrong-data toast and starts no
		// activity.
		offline.findViewById(R.id.video_detail_play).performClick();
		assertToast(R.string.wrong_data_null);
		assertNull(shadowOf(offline).getNextStartedActivity());

		online(true);
		DrabeTroVideosDetail video = open(intent);
		View screen = video.getWindow().getDecorView();
		waitFor("the video", () -> text(screen, R.id.video_detail_title).length() > 0);
		assertEquals("视频：无人机表演点亮夜空", text(screen, R.id.video_detail_title));
		assertEquals("千架无人机组成巨幅画面。", text(screen, R.id.video_detail_description));
		screen.findViewById(R.id.video_detail_play).performClick();
		Intent play = shadowOf(video).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://img.news.example/video/41.mp4", play.getDataString());
		assertEquals("video/*", play.getType());
	}
}
