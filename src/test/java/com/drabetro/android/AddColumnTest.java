package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.db.DbUsingHelp;
import com.drabetro.host.HostTest;
import com.drabetro.model.Column;
import com.drabetro.rmlt.R;

public class AddColumnTest extends HostTest {
	private DrabeTroActivity main;

	/** The left menu's columns, as it shows them when opened. */
	private List<Object> menu() {
		DrabeTro.getMyDrabeTroHome().findViewById(R.id.cancel_btn).performClick();
		ListView columns = (ListView) main.findViewById(R.id.slidingmenu_columns);
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < columns.getAdapter().getCount(); i++) {
			names.add(columns.getAdapter().getItem(i));
		}
		return names;
	}

	/** From the menu: the add-column screen, the named columns' toggles tapped. */
	private DrabeTroAddColumn toggle(String... names) {
		main.findViewById(R.id.slidingmenu_add_column).performClick();
		DrabeTroAddColumn screen = open(nextStarted("add column", main));
		ListView list = (ListView) screen.findViewById(R.id.add_listview);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (Arrays.asList(names).contains(((TextView) row.findViewById(R.id.column_text)).getText().toString())) {
				row.findViewById(R.id.column_chooseIm).performClick();
			}
		}
		return screen;
	}

	private List<String> downloaded() {
		List<String> names = new ArrayList<String>();
		for (Column column : DbUsingHelp.getColumnListByPage(main, 1)) {
			names.add(column.getCatname());
		}
		return names;
	}

	/** J12: toggled columns leave or rejoin the menu and the download list on "finish"; Back discards. */
	@Test
	public void finishSavesTogglesAndBackDiscards() {
		main = startApp();
		assertEquals(Arrays.asList("头条", "要闻", "财经", "科技", "体育"), menu());
		toggle("财经", "体育").findViewById(R.id.send_btn).performClick();
		assertEquals(Arrays.asList("头条", "要闻", "科技"), menu());
		assertEquals(Arrays.asList("要闻", "科技"), downloaded());
		DrabeTroAddColumn screen = toggle("财经", "科技");
		screen.onBackPressed();
		assertEquals(Arrays.asList("头条", "要闻", "科技"), menu());
		toggle("体育").findViewById(R.id.send_btn).performClick();
		assertEquals(Arrays.asList("头条", "要闻", "科技", "体育"), menu());
		assertEquals(Arrays.asList("要闻", "科技", "体育"), downloaded());
	}
}
