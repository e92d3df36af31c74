/*
 * Records news items the user has handled in newsDealInfoTable. Exist answers by contentid alone.
 * SynchronyData2DB adds a row with the isRead and dealSuccess flags under the shared
 * DBHelper._writeLock and returns whether SQLite accepted it.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.model.NewsDealInfo;

/**
 * 已读记录表 newsDealInfoTable：有该 contentid 的行即表示已读。
 */
public class NewsDealDBHelper {
	
	private SQLiteDatabase db;
	
	public NewsDealDBHelper(Context ctx) {
		db = new DBHelper.DatabaseHelper(ctx).getWritableDatabase();
	}
	
	public void Close() {
		db.close();
	}
	
	public boolean Exist(int contentid) {
		// Counts rows only, without looking at the isRead or dealSuccess values.
		return DatabaseUtils.queryNumEntries(db, "newsDealInfoTable", "contentid=?",
				new String[] { String.valueOf(contentid) }) > 0;
	}
	
	public boolean SynchronyData2DB(NewsDealInfo info) {
		ContentValues values = new ContentValues();
		values.put("contentid", info.getContentid());
		values.put("isRead", info.getIsRead());
		values.put("dealSuccess", info.getDealSuccess());
		synchronized (DBHelper._writeLock) {
			return db.insert("newsDealInfoTable", null, values) != -1;
		}
	}
}
