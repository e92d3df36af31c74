/*
 * Checks the app square screen: what each icon does, as RightPanelTest.tapApps reports it, and how
 * the grid loads offline. Without a cache, the grid gets no adapter and the no-network toast
 * shows. After one online load, the next offline visit shows the grid again.
 */
package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.widget.GridView;

import com.drabetro.host.HostTest;
import com.drabetro.rmlt.R;

public class AppSquareTest extends HostTest {

	/** J11: the app grid as its own screen, opened from the left menu; each icon opens its feature. */
	@Test
	public void squareIconsOpenTheirFeatures() {
		DrabeTroAPPsquare square = fromMenu(startApp(), R.id.slidingmenu_appsquare);
		// Each entry pairs an icon label with its result, in grid order; some labels have an empty
		// result.
		assertEquals(Arrays.asList("爆料:DrabeTroBaoLiao-1", "图片:", "专题:", "视频:", "扫一扫:DrabeTroCaptureActivityPortrait-1",
				"扫一扫:" + square.getString(R.string.msg_check_camera), "投票:DrabeTroVoteAndSurveys1", "活动:DrabeTroActions-1",
				"调查:DrabeTroVoteAndSurveys0", "微博:DrabeTroBaoLiao-1", "直播:video/*"), RightPanelTest.tapApps(square));
	}

	/** Offline the grid comes from the cache the last online visit left; with none, the toast. */
	@Test
	public void squareOfflineFromCacheOrToast() {
		DrabeTroActivity main = startApp();
		online(false);
		DrabeTroAPPsquare square = fromMenu(main, R.id.slidingmenu_appsquare);
		// Lets the offline load finish on the main thread before the toast and the grid are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(square.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());
		assertNull(((GridView) square.findViewById(R.id.app_square_gridview)).getAdapter());
		online(true);
		// This online visit fills the cache that the next offline visit reads.
		RightPanelTest.grid(fromMenu(main, R.id.slidingmenu_appsquare));
		online(false);
		RightPanelTest.grid(fromMenu(main, R.id.slidingmenu_appsquare));
	}
}
