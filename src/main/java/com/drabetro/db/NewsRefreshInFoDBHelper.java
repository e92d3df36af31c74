/*
 * Keeps per-column paging state, the current page and whether more news exist, in
 * newsRefreshInfoTable. updateData only changes an existing row and SynchronyData2DB only adds
 * one, so Exist decides which to call. Both build their values through the shared values helper
 * and write under DBHelper._writeLock.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.model.NewslistPublishInfo;

/**
 * 栏目分页信息表 newsRefreshInfoTable，每个 catid 一行。
 */
public class NewsRefreshInFoDBHelper {
	
	private SQLiteDatabase db;
	
	public NewsRefreshInFoDBHelper(Context ctx) {
		db = new DBHelper.DatabaseHelper(ctx).getWritableDatabase();
	}
	
	public void Close() {
		db.close();
	}
	
	/**
	 * The row of this catid, or null when none was stored yet.
	 */
	public NewslistPublishInfo GetNewslistPublishInfoItemEntity(int catid) {
		Cursor c = db.query("newsRefreshInfoTable", null, "catid=?",
				new String[] { String.valueOf(catid) }, null, null, null, "1");
		try {
			if (!c.moveToFirst())
				return null;
			NewslistPublishInfo info = new NewslistPublishInfo();
			// moreNews is stored as 1 or 0, and any value other than 1 reads as false. The catid
			// is not copied back into the info.
			info.setMoreNews(c.getInt(c.getColumnIndex("moreNews")) == 1);
			info.setCurrentPage(c.getInt(c.getColumnIndex("currentPage")));
			return info;
		} finally {
			c.close();
		}
	}
	
	public boolean Exist(int catid) {
		return DatabaseUtils.queryNumEntries(db, "newsRefreshInfoTable", "catid=?",
				new String[] { String.valueOf(catid) }) > 0;
	}
	
	public void updateData(NewslistPublishInfo info) {
		synchronized (DBHelper._writeLock) {
			// When no row has this catid, nothing changes and no error is raised.
			db.update("newsRefreshInfoTable", values(info), "catid=?",
					new String[] { String.valueOf(info.getCatid()) });
		}
	}
	
	public void SynchronyData2DB(NewslistPublishInfo info) {
		synchronized (DBHelper._writeLock) {
			// Adding when a row already exists leaves two rows for one catid, and the single-row
			// read then returns only one of them.
			db.insert("newsRefreshInfoTable", null, values(info));
		}
	}
	
	private ContentValues values(NewslistPublishInfo info) {
		ContentValues values = new ContentValues();
		values.put("catid", info.getCatid());
		// The boolean is stored as 1 or 0 to match the read above.
		values.put("moreNews", info.isMoreNews() ? 1 : 0);
		values.put("currentPage", info.getCurrentPage());
		return values;
	}
}
