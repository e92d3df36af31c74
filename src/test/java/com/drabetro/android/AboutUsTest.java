/*
 * Opens settings and taps each of three rows in turn. For each page it checks the title, then
 * fetches the URL the web view last loaded and checks that the page carries the same heading. The
 * third page must also name the installed app version. get reads the URL directly, so the stub
 * server has to answer during the test.
 */
package com.drabetro.android;

import static com.drabetro.android.AccountTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import android.webkit.WebView;

import com.drabetro.host.HostTest;
import com.drabetro.rmlt.R;
import com.drabetro.tool.Tool;

/** J41: the about, disclaimer and more-apps pages, opened from settings, load the stub server's pages. */
public class AboutUsTest extends HostTest {

	@Test
	public void pagesLoadTheirUrls() throws Exception {
		DrabeTroSetting setting = fromMenu(startApp(), R.id.slidingmenu_setting);
		int[] rows = { R.id.guanyuSetting_layout, R.id.smSetting_layout, R.id.tuijianSetting_layout };
		String[] titles = { "关于我们", "免责声明", "更多应用" };
		for (int i = 0; i < rows.length; i++) {
			DrabeTroAboutUs about = tap(setting, rows[i]);
			assertEquals(titles[i], text(about, R.id.title_tv));
			String url = shadowOf((WebView) about.findViewById(R.id.news_content_webview)).getLastLoadedUrl();
			String page = get(url);
			assertTrue(page, page.contains("<h3>" + titles[i] + "</h3>"));
			// Only the third page, the more-apps page, is checked for the version line.
			if (i == 2) {
				assertTrue(page, page.contains("版本 " + Tool.getAppVersionName(about) + " (Android)"));
			}
		}
	}

	/** The page as the web view gets it. */
	private static String get(String url) throws Exception {
		// Decoded as UTF-8 so the Chinese headings compare as text.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
