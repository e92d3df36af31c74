/*
 * Tests the picture-set tab against the stub server: paging, refresh and opening a set while
 * online, and the cached page while offline. picturesTab taps the second bottom button and waits
 * for the first page. row builds a fresh view for an adapter position, so its views can be read or
 * clicked without the list laying them out.
 */
package com.drabetro.picture.pull;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.DrabeTroGroupPicsDetail;
import com.drabetro.android.MediaTest;
import com.drabetro.rmlt.R;

public class PicturesTabTest extends MediaTest {

	/** The tab with its first page: ten sets between the list's header and footer. */
	private static ListView picturesTab(Activity main) {
		ListView list = (ListView) tab(main, 1, R.id.list).findViewById(R.id.list);
		waitFor("the picture sets", () -> list.getAdapter().getCount() == 12);
		return list;
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void waterfallLoadsMoreRefreshesAndOpensASet() {
		ListView list = picturesTab(startApp());
		assertEquals("组图：春日花海", text(row(list, 1), R.id.news_title));
		// a load-more while a refresh runs is dropped; the next one still asks for page 2
		PullToRefreshSampleActivity pictures = (PullToRefreshSampleActivity) list.getContext();
		pictures.onRefresh();
		pictures.onLoadMore();
		// The workers are waited out before the footer is tapped, so the load-more it starts
		// doesn't meet a running refresh.
		waitForWorkers(PullToRefreshSampleActivity.class);
		// Row 11 is the footer, and its click loads page 2, which adds one set.
		row(list, 11).performClick();
		waitFor("page 2", () -> list.getAdapter().getCount() == 13);
		assertEquals("组图：城市掠影之八", text(row(list, 11), R.id.news_title));
		// page 1 again, unchanged on the server: the list stays
		TextView header = (TextView) row(list, 0);
		pull(list, 400);
		assertTrue(header.getText().toString().startsWith(list.getContext().getString(R.string.views_refreshing)));
		// A header height of 0 marks the refresh as done, after which the count is unchanged at
		// 13.
		waitFor("the refresh", () -> header.getLayoutParams().height == 0);
		assertEquals(13, list.getAdapter().getCount());
		row(list, 1).findViewById(R.id.news_pic).performClick();
		assertOpens(DrabeTroGroupPicsDetail.class, 21, nextStarted("the set", (Activity) list.getContext()));
	}

	@Test
	public void offlineShowsTheCachedPageAndRefusesATap() {
		picturesTab(startApp());
		// the app again without a network: the cached page shows at once
		ListView list = (ListView) tab(startOffline(), 1, R.id.list).findViewById(R.id.list);
		assertEquals("组图：春日花海", text(row(list, 1), R.id.news_title));
		// Tapping a set while offline shows the no-network toast and starts no screen.
		row(list, 1).findViewById(R.id.news_pic).performClick();
		assertToast(R.string.net_isnot_response);
		assertNull(shadowOf((Activity) list.getContext()).getNextStartedActivity());
	}
}
