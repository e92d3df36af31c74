/*
 * Exercises DbUsingHelp against the app's SQLite store, with a bare activity as the context. It
 * covers columns with their order and visibility, news and slides kept per column, paging info per
 * column, read marks, favourites by page, and what clearing the cache removes. Each test fills
 * tables through the helper, reads them back, and compares them with ids, which joins item ids in
 * list order. count runs raw SQL for row counts the helper doesn't expose.
 */
package com.drabetro.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.host.HostTest;
import com.drabetro.model.Column;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.Favdata;
import com.drabetro.model.News;
import com.drabetro.model.NewsDealInfo;
import com.drabetro.model.NewslistPublishInfo;
import com.drabetro.model.SlidePic;
import com.drabetro.tool.Tool;

/** The store as the screens use it. */
public class DbUsingHelpTest extends HostTest {
	/**
	 * A created but otherwise bare Activity, used only as the Context every helper call needs.
	 */
	final Activity a = Robolectric.buildActivity(Activity.class).create().get();

	static String ids(List<?> items) {
		StringBuilder s = new StringBuilder();
		for (Object o : items) {
			// Picks the id getter by type. Anything that is not a Column, Favdata or SlidePic is
			// cast to News, so any other type throws ClassCastException.
			s.append(o instanceof Column ? ((Column) o).getCatid() : o instanceof Favdata ? ((Favdata) o).getContentId()
					: o instanceof SlidePic ? ((SlidePic) o).getContentid() : ((News) o).getContentid()).append(' ');
		}
		// Trimming drops the trailing space, and an empty list gives an empty string.
		return s.toString().trim();
	}

	static List<DrabetroItem> news(int... ids) {
		List<DrabetroItem> list = new ArrayList<DrabetroItem>();
		for (int id : ids) {
			News n = new News();
			n.setContentid(id);
			list.add(n);
		}
		return list;
	}

	static SlidePic slide(int catid, int contentid) {
		SlidePic s = new SlidePic();
		s.setCatid(catid);
		s.setContentid(contentid);
		return s;
	}

	long count(String sql) {
		// Opens its own connection for each count and closes it, so no connection stays open
		// between checks.
		SQLiteDatabase db = new DBHelper.DatabaseHelper(a).getReadableDatabase();
		long n = DatabaseUtils.longForQuery(db, sql, null);
		db.close();
		return n;
	}

	@Test
	public void columnsStoredResortedHiddenAndShown() {
		List<Column> columns = new ArrayList<Column>();
		for (int id = 1; id <= 3; id++) {
			columns.add(new Column());
			columns.get(id - 1).setCatid(id);
		}
		DbUsingHelp.insertLocalColumn(a, columns);
		assertEquals("1 2 3", ids(DbUsingHelp.getLocalColumn(a)));
		// After this call column 3 is first, and the order reads 3 1 2 instead of 1 2 3.
		DbUsingHelp.toSynchronyLocalSort2DB(a, 3, -1);
		assertEquals("3 1 2", ids(DbUsingHelp.getLocalColumn(a)));
		// Visibility 0 hides column 1. Page 1 then lists the visible columns and page 0 the hidden
		// ones, each in stored order. Visibility 1 puts column 1 back in its old place.
		DbUsingHelp.helpToSynchronyVisiable2DB(a, 1, 0);
		assertEquals("3 2", ids(DbUsingHelp.getColumnListByPage(a, 1)));
		assertEquals("1", ids(DbUsingHelp.getColumnListByPage(a, 0)));
		DbUsingHelp.helpToSynchronyVisiable2DB(a, 1, 1);
		assertEquals("3 1 2", ids(DbUsingHelp.getColumnListByPage(a, 1)));
		DbUsingHelp.deleteAllColumn(a);
		assertEquals("", ids(DbUsingHelp.getLocalColumn(a)));
	}

	@Test
	public void newsSlidesAndPagingKeptPerColumn() {
		DbUsingHelp.insertListNews(a, news(1, 2), 1, "要闻");
		DbUsingHelp.insertListNews(a, news(9), 2, "财经");
		// A refresh of column 1 replaces its news and leaves column 2's.
		DbUsingHelp.deleteNewsAllByCatid(a, 1);
		// Rows come back in the order they were inserted, so 4 comes before 3.
		DbUsingHelp.insertListNews(a, news(4, 3), 1, "要闻");
		assertEquals("4 3", ids(DbUsingHelp.getNewsByCatid(a, 1)));
		assertEquals("9", ids(DbUsingHelp.selectNewsList(a, 2)));

		DbUsingHelp.insertListSlides(a, Arrays.asList(slide(1, 1), slide(2, 9), slide(1, 2)));
		// Deleting by catid drops only column 1's slides and leaves column 2's slide 9.
		DbUsingHelp.deleteSlideAllByCatid(a, 1);
		DbUsingHelp.insertListSlides(a, Arrays.asList(slide(1, 3)));
		assertEquals("3", ids(DbUsingHelp.getSlidePicByCatid(a, 1)));
		assertEquals("9", ids(DbUsingHelp.getSlidePicByCatid(a, 2)));

		NewslistPublishInfo page = new NewslistPublishInfo();
		page.setCurrentPage(1);
		page.setMoreNews(true);
		// A second write for the same column replaces the first in full. moreNews, not set on the
		// new info, reads false, and the table keeps a single row.
		DbUsingHelp.dealUpDateOrInsert(a, 1, page);
		page = new NewslistPublishInfo();
		page.setCurrentPage(2);
		DbUsingHelp.dealUpDateOrInsert(a, 1, page);
		assertEquals(2, DbUsingHelp.selectNewslistPublishInfo(a, 1).getCurrentPage());
		assertFalse(DbUsingHelp.selectNewslistPublishInfo(a, 1).isMoreNews());
		assertEquals(1, count("select count(*) from newsRefreshInfoTable"));
		// A column that was never written gives null, not a default info.
		assertNull(DbUsingHelp.selectNewslistPublishInfo(a, 2));
	}

	@Test
	public void readMarksOnceFavouritesByPageClearKeepsReadMarks() {
		// Two read marks for content 5, the first with dealSuccess 0 and the second with 1. Only
		// the first is kept.
		for (int success = 0; success < 2; success++) {
			NewsDealInfo read = new NewsDealInfo();
			read.setContentid(5);
			read.setIsRead(1);
			read.setDealSuccess(success);
			DbUsingHelp.inNewsDealInfo(a, read);
		}
		assertEquals(1, count("select count(*) from newsDealInfoTable where contentid=5 and dealSuccess=0"));
		assertEquals(1, count("select count(*) from newsDealInfoTable"));

		FavDBHelper fav = new FavDBHelper(a);
		// 25 favourites read back 20 per page in id order give a full page, then 5, then an empty
		// third page.
		for (int id = 1; id <= 25; id++) {
			Favdata f = new Favdata();
			f.setContentId(id);
			fav.SynchronyData2DB(f);
		}
		fav.Close();
		assertEquals("1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20", ids(DbUsingHelp.getFavListByPageAndOrder(a, 1, 20, "id asc")));
		assertEquals("21 22 23 24 25", ids(DbUsingHelp.getFavListByPageAndOrder(a, 2, 20, "id asc")));
		assertEquals("", ids(DbUsingHelp.getFavListByPageAndOrder(a, 3, 20, "id asc")));

		DbUsingHelp.insertListNews(a, news(1), 1, "要闻");
		// Clearing the cache removes stored news and favourites but keeps the read marks.
		Tool.cleanAllCache(a);
		assertEquals("", ids(DbUsingHelp.getNewsByCatid(a, 1)));
		assertEquals(0, count("select count(*) from favList"));
		assertEquals(1, count("select count(*) from newsDealInfoTable"));
	}
}
