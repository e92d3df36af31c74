/*
 * Robolectric tests of the news home screen: the columns of the left menu, paging and reloading by
 * pulls, opening a detail screen from a row or a slide with the read title greyed, and the cache
 * and reload image when offline. start sets the shared fields main, home and list, which every
 * helper reads, so each test calls it first. Position 0 of the list adapter is the slide header,
 * so a column with n news rows has n + 1 items, and rows are counted from 1. After each action a
 * helper either idles the main looper or waits for the home's workers before anything is asserted.
 */
package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.host.HostTest;
import com.drabetro.model.News;
import com.drabetro.rmlt.R;

public class DrabeTroHomeTest extends HostTest {
	private DrabeTroActivity main;
	private DrabeTroHome home;
	private ListView list;

	private void start() {
		main = startApp();
		home = DrabeTro.getMyDrabeTroHome();
		list = (ListView) home.findViewById(R.id.news_listview);
		// The first column's first page holds ten rows.
		waitForRows(10);
	}

	/** Waits until the home's workers for the column have ended; then the list has n rows. */
	private void waitForRows(int n) {
		waitForWorkers(DrabeTroHome.class);
		// The extra item is the slide header at position 0. For example, ten rows give a count of
		// 11.
		assertEquals(n + 1, list.getAdapter().getCount());
	}

	private String row(int i) {
		return ((News) list.getAdapter().getItem(i)).getTitle();
	}

	/** The title view of the row at that position, scrolled into view. */
	private TextView rowTitle(int i) {
		list.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		// A ListView keeps only its visible children, so the child index is the position minus the
		// first visible position. For example, row 12 with row 10 at the top is child 2.
		return (TextView) list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.news_list_item_title);
	}

	static void tap(AdapterView<?> view, int position) {
		// Idles first so that the list has laid out its children before the child index is
		// computed.
		shadowOf(Looper.getMainLooper()).idle();
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
	}

	/** The left menu's columns, as the title bar's left button opens it. */
	static List<Object> menu(DrabeTroActivity main) {
		// The title bar's left button is the home screen's cancel_btn.
		DrabeTro.getMyDrabeTroHome().findViewById(R.id.cancel_btn).performClick();
		ListView columns = (ListView) main.findViewById(R.id.slidingmenu_columns);
		shadowOf(Looper.getMainLooper()).idle();
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < columns.getAdapter().getCount(); i++) {
			names.add(columns.getAdapter().getItem(i));
		}
		return names;
	}

	/** A tap on a column in the left menu. */
	private void chooseColumn(String name) {
		tap((ListView) main.findViewById(R.id.slidingmenu_columns), menu(main).indexOf(name));
	}

	/** A finger drag of dy pixels on the news list at its top or bottom; the refresh starts 1 s later. */
	private void pull(int dy) {
		View view = home.findViewById(R.id.main_pull_refresh_view);
		// A pull up needs the list scrolled to its last item, and a pull down needs it at its
		// first.
		list.setSelection(dy < 0 ? list.getAdapter().getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Starts 10 px from the edge the finger moves away from, moves 30 px in the drag's
		// direction, then the full dy. For example, dy = -300 on a view 800 px high gives y values
		// of 790, 760, 490 and 490.
		float y = dy > 0 ? 10 : view.getHeight() - 10;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { y, y + Integer.signum(dy) * 30, y + dy, y + dy };
		for (int i = 0; i < 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, ys[i], 0));
		}
		// Runs the refresh that the pull schedules for one second later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		listedOnMainThread(list, DrabeTroHome.class);
	}

	/** J5: the menu's visible columns; a tap shows one on the home screen; its entries open their screens. */
	@Test
	public void leftMenuShowsColumnsAndOpensScreens() {
		start();
		// Five columns are visible in the menu for the data startApp uses.
		assertEquals(Arrays.asList("头条", "要闻", "财经", "科技", "体育"), menu(main));
		chooseColumn("财经");
		// the cache's read leaves the slides shown until the main thread takes the new ones
		listedOnMainThread((AdapterView<?>) home.findViewById(R.id.image_wall_gallery), DrabeTroHome.class);
		waitForRows(6);
		assertEquals("财经", text(home, R.id.title_tv));
		assertEquals("一季度经济运行稳中向好", row(1));
		int[] entries = { R.id.slidingmenu_search, R.id.slidingmenu_fav, R.id.slidingmenu_setting,
				R.id.slidingmenu_add_column, R.id.slidingmenu_appsquare };
		Class<?>[] screens = { DrabeTroSearchNews.class, DrabeTroFavNews.class, DrabeTroSetting.class,
				DrabeTroAddColumn.class, DrabeTroAPPsquare.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted("menu entry", main).getComponent().getClassName());
		}
	}

	/** J6: pull up appends pages until the server has no more; pull down and a late return reload page 1. */
	@Test
	public void newsListPagesAndReloads() {
		start();
		assertEquals("专题：聚焦城市更新", row(1));
		// Each pull up appends one page: 10 rows become 20, then 28, and a further pull leaves 28
		// because the server has nothing more to add.
		pull(-300);
		waitForRows(20);
		assertEquals("组图：港口夜景", row(13));
		pull(-300);
		waitForRows(28);
		pull(-300);
		waitForRows(28);
		// A pull down drops the appended pages and reloads page 1, which leaves 10 rows.
		pull(300);
		waitForRows(10);
		pull(-300);
		waitForRows(20);
		// back after more than 300 s reloads page 1, after 299 s not
		for (int away : new int[] { 299, 301 }) {
			main.onPause();
			// currentTime is in seconds; setting it to now minus away makes the onResume below act
			// as if the user had been gone that long.
			ReflectionHelpers.setField(home, "currentTime", System.currentTimeMillis() / 1000 - away);
			main.onResume();
			if (away == 299) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				// After 299 s the 20 rows plus the header are still there, even after two seconds
				// of idling.
				assertEquals(21, list.getAdapter().getCount());
			}
		}
		// After 301 s only page 1 is left.
		waitForRows(10);
	}

	/** J7: a row or a slide opens the detail screen of its model; the title greys and stays grey once read. */
	@Test
	public void rowsAndSlidesOpenTheirDetail() {
		start();
		// Indexed by the row's modelid: the class name opened is "com.drabetro.android.DrabeTro"
		// followed by this entry.
		String[] screens = { "", "ArticaleDetail", "GroupPicsDetail", "LinktoDetail", "VideosDetail", "", "",
				"ActionDetail", "VoteDetail", "SurveyDetail", "SpTopicDetail" };
		int grey = home.getResources().getColor(R.color.text_secondtext_color);
		// the slide header's row, outside the gallery, opens nothing
		tap(list, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
		Intent article = null;
		for (String column : new String[] { "头条", "科技" }) {
			if (column.equals("科技")) {
				chooseColumn(column);
				waitForRows(4);
			}
			for (int i = 1; i < list.getAdapter().getCount(); i++) {
				News news = (News) list.getAdapter().getItem(i);
				list.setSelection(i);
				tap(list, i);
				Intent intent = nextStarted(news.getTitle(), home);
				assertEquals("com.drabetro.android.DrabeTro" + screens[news.getModelid()], intent.getComponent().getClassName());
				assertEquals(news.getContentid(), intent.getIntExtra("contentid", 0));
				// The title greys as soon as its row is tapped.
				assertEquals(grey, rowTitle(i).getCurrentTextColor());
				if (news.getContentid() == 12) {
					// Keeps the intent of content 12 so that the article can be opened and
					// finished after the loop.
					article = new Intent(intent);
				}
			}
		}
		open(article).finish();
		chooseColumn("头条");
		waitForRows(10);
		chooseColumn("科技");
		waitForRows(4);
		// Choosing another column and coming back rebuilds the rows; the read title stays grey,
		// while the unread row below it is black.
		assertEquals("国产大飞机完成首次商业航班", rowTitle(1).getText().toString());
		assertEquals(grey, rowTitle(1).getCurrentTextColor());
		assertEquals(home.getResources().getColor(R.color.black), rowTitle(2).getCurrentTextColor());
		// a slide of 科技: the gallery in the list header
		android.widget.Gallery gallery = (android.widget.Gallery) home.findViewById(R.id.image_wall_gallery);
		waitFor("slides", () -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > 0);
		tap(gallery, 0);
		Intent slide = nextStarted("slide", home);
		assertEquals(DrabeTroArticaleDetail.class.getName(), slide.getComponent().getClassName());
		assertEquals(12, slide.getIntExtra("contentid", 0));
	}

	/** Offline: the toast and the cache; a column never loaded: the reload image, whose tap loads again. */
	@Test
	public void offlineShowsCacheAndReloadImage() {
		start();
		// Loading the finance column once while online puts it in the cache that the offline visit
		// below shows.
		chooseColumn("财经");
		waitForRows(6);
		chooseColumn("头条");
		waitForRows(10);
		online(false);
		chooseColumn("财经");
		waitForRows(6);
		String offline = home.getString(R.string.net_isnot_response);
		assertEquals(offline, ShadowToast.getTextOfLatestToast());
		assertEquals("一季度经济运行稳中向好", row(1));
		// offline only an article opens
		ShadowToast.reset();
		// Row 2 is not an article, so offline it shows the toast and opens nothing, while row 1,
		// an article, opens.
		tap(list, 2);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(offline, ShadowToast.getTextOfLatestToast());
		tap(list, 1);
		assertEquals(DrabeTroArticaleDetail.class.getName(), nextStarted("article", home).getComponent().getClassName());
		// The sports column has never loaded, so with nothing cached it shows the reload image.
		chooseColumn("体育");
		View reload = home.findViewById(R.id.reload_imageView);
		waitFor("the reload image", () -> reload.getVisibility() == View.VISIBLE);
		ShadowToast.reset();
		reload.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(offline, ShadowToast.getTextOfLatestToast());
		online(true);
		// a reload the server doesn't answer: the toast, and the reload image again
		serverDown(() -> {
			ShadowToast.reset();
			reload.performClick();
			waitForWorkers(DrabeTroHome.class);
			assertEquals(offline, ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, reload.getVisibility());
		});
		// Online with the server up, the reload fills the column's three rows and hides the image.
		reload.performClick();
		waitForRows(3);
		assertEquals("体育", text(home, R.id.title_tv));
		assertEquals(View.GONE, reload.getVisibility());
		// the server out of reach: the toast, the cached rows, and no loading view left
		ShadowToast.reset();
		serverDown(() -> {
			chooseColumn("财经");
			waitForRows(6);
			assertEquals(offline, ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, home.findViewById(R.id.loading_progressBar).getVisibility());
		});
	}
}
