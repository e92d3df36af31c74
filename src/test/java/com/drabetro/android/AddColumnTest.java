/*
 * Checks that column toggles on the add-column screen change the side menu and the stored download
 * list only when finish is tapped. toggle opens the screen from the menu, lets the main looper lay
 * out the list, and taps each named row's toggle. downloaded joins the names stored for page 1,
 * and main holds the started app for both helpers.
 */
package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.drabetro.db.DbUsingHelp;
import com.drabetro.host.HostTest;
import com.drabetro.model.Column;
import com.drabetro.rmlt.R;

public class AddColumnTest extends HostTest {
	private DrabeTroActivity main;

	/** From the menu: the add-column screen, the named columns' toggles tapped. */
	private DrabeTroAddColumn toggle(String... names) {
		DrabeTroAddColumn screen = fromMenu(main, R.id.slidingmenu_add_column);
		ListView list = (ListView) screen.findViewById(R.id.add_listview);
		// Runs pending main-thread work so the list has laid out its rows before they are
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		// Only rows on screen are searched, so a named column that is not laid out would not be
		// toggled.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (Arrays.asList(names).contains(text(row, R.id.column_text))) {
				row.findViewById(R.id.column_chooseIm).performClick();
			}
		}
		return screen;
	}

	/** The columns DownloadService would fetch, besides the first page. */
	private String downloaded() {
		String names = "";
		for (Column column : DbUsingHelp.getColumnListByPage(main, 1)) {
			names += column.getCatname();
		}
		return names;
	}

	/** J12: toggled columns leave or rejoin the menu and the download list on "finish"; Back discards. */
	@Test
	public void finishSavesTogglesAndBackDiscards() {
		main = startApp();
		assertEquals("[头条, 要闻, 财经, 科技, 体育]", DrabeTroHomeTest.menu(main).toString());
		toggle("财经", "体育").findViewById(R.id.send_btn).performClick();
		assertEquals("[头条, 要闻, 科技]", DrabeTroHomeTest.menu(main).toString());
		// 头条 is not among the page 1 columns, so removing 财经 and 体育 leaves only 要闻科技.
		assertEquals("要闻科技", downloaded());
		// Back drops these toggles, so the menu keeps its last saved state.
		toggle("财经", "科技").onBackPressed();
		assertEquals("[头条, 要闻, 科技]", DrabeTroHomeTest.menu(main).toString());
		toggle("体育").findViewById(R.id.send_btn).performClick();
		assertEquals("[头条, 要闻, 科技, 体育]", DrabeTroHomeTest.menu(main).toString());
		assertEquals("要闻科技体育", downloaded());
	}
}
