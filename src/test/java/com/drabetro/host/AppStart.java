/*
 * Runs the whole app once from its launcher and prints what its first screens show: the bottom tab
 * labels, the home column's title and the titles of its news rows. It waits until the home list
 * holds more than one row before reading it.
 */
package com.drabetro.host;

import org.junit.Test;

import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroActivity;
import com.drabetro.android.DrabeTroHome;
import com.drabetro.model.News;
import com.drabetro.rmlt.R;

/**
 * The start: runs the app from its launcher against the stub news server and prints what the main
 * tab screen shows. Run by the README's start command, not by the test suite.
 */
public class AppStart extends HostTest {

	@Test
	public void start() {
		DrabeTroActivity main = startApp();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_radio);
		StringBuilder shown = new StringBuilder("tabs:");
		for (int i = 0; i < tabs.getChildCount(); i++) {
			shown.append(' ').append(((TextView) tabs.getChildAt(i)).getText());
		}
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		final ListView list = (ListView) home.findViewById(R.id.news_listview);
		waitFor("the home news", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		shown.append("\ncolumn: ").append(((TextView) home.findViewById(R.id.title_tv)).getText());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only News rows have a title to print, so other rows are skipped.
			if (item instanceof News) {
				shown.append("\n  ").append(((News) item).getTitle());
			}
		}
		System.out.println(shown);
	}
}
