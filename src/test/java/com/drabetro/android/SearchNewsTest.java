/*
 * Tests news search opened from the left menu. A keyword fills a list of 10, and a pull-up gesture
 * loads 5 more. A search with no hits keeps the rows already shown, and the refresh callbacks do
 * nothing harmful before any search. search opens the screen, types the words with
 * AccountTest.type and presses the search button.
 */
package com.drabetro.android;

import static com.drabetro.android.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.drabetro.host.HostTest;
import com.drabetro.model.News;
import com.drabetro.rmlt.R;
import com.drabetro.view.PullToRefreshView;

/** J42: search, opened from the left sliding menu. */
public class SearchNewsTest extends HostTest {

	private static DrabeTroSearchNews search(String words) {
		DrabeTroSearchNews s = fromMenu(startApp(), R.id.slidingmenu_search);
		type(s, R.id.search_editer, words);
		s.findViewById(R.id.search_btn).performClick();
		return s;
	}

	@Test
	public void keywordListsNewsLoadsMoreAndOpens() {
		// The full-width colon appears in many titles, so the results fill a whole page.
		DrabeTroSearchNews s = search("：");
		ListView list = (ListView) s.findViewById(R.id.news_listview);
		waitFor("the results", () -> list.getAdapter() != null && list.getCount() == 10);
		for (int i = 0; i < 10; i++) {
			assertTrue(((News) list.getItemAtPosition(i)).getTitle().contains("："));
		}
		News first = (News) list.getItemAtPosition(0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = nextStarted("the news", s);
		assertEquals(first.getContentid(), open.getIntExtra("contentid", 0));
		// Search results open as topic-detail screens carrying the row's content id.
		assertEquals(DrabeTroSpTopicDetail.class.getName(), open.getComponent().getClassName());
		// the user scrolls to the last row and pulls the list up
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		View pull = s.findViewById(R.id.main_pull_refresh_view);
		float x = pull.getWidth() / 2f, y = pull.getHeight() - 20;
		// Each pair is an action code and an offset upward from 20 px above the bottom: down, then
		// a move 60 up, then a move 500 up, then up at 500. Together they make an upward drag that
		// pulls the footer.
		for (float[] e : new float[][] { { 0, 0 }, { 2, 60 }, { 2, 500 }, { 1, 500 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) e[0], x, y - e[1], 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The next page takes the list from 10 rows to 15.
		waitFor("the next page", () -> list.getCount() == 15);
	}

	@Test
	public void pullsBeforeAnySearchOnlyClose() {
		DrabeTroSearchNews s = fromMenu(startApp(), R.id.slidingmenu_search);
		PullToRefreshView pull = (PullToRefreshView) s.findViewById(R.id.main_pull_refresh_view);
		// Header and footer refresh with no keyword must not crash and must leave the list without
		// an adapter.
		noCrash(() -> {
			s.onHeaderRefresh(pull);
			s.onFooterRefresh(pull);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			waitForWorkers(DrabeTroSearchNews.class);
		});
		assertNull(((ListView) s.findViewById(R.id.news_listview)).getAdapter());
	}

	@Test
	public void nothingFoundKeepsTheRowsAndOffline() {
		DrabeTroSearchNews s = search("：");
		ListView list = (ListView) s.findViewById(R.id.news_listview);
		waitFor("the results", () -> list.getAdapter() != null && list.getCount() == 10);
		type(s, R.id.search_editer, "没有这样的新闻");
		s.findViewById(R.id.search_btn).performClick();
		// A search with no hits only shows a toast; the rows already shown stay and still open.
		toast("没有找到相关内容");
		// the rows on screen stay and still open
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(((News) list.getItemAtPosition(1)).getContentid(), nextStarted("the news", s).getIntExtra("contentid", 0));
		online(false);
		s.findViewById(R.id.search_btn).performClick();
		// Offline, the search button shows the network message as a toast.
		toast("网络不给力，请检查网络连接");
	}
}
