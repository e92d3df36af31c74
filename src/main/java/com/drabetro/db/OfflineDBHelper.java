/*
 * Records offline content in offlineList. SynchronyData2DB stores one row per item with its
 * column, zip path, image folder and content file path. GetFavEntity hands back the image folder
 * and content file path of the latest row for a contentid.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.model.OfflineDataInfo;

/**
 * 离线下载表 offlineList：Tool.Unzip 写入，详情页离线阅读时按 contentid 读取。
 */
public class OfflineDBHelper {
	
	private SQLiteDatabase db;
	
	public OfflineDBHelper(Context ctx) {
		db = new DBHelper.DatabaseHelper(ctx).getWritableDatabase();
	}
	
	public void Close() {
		db.close();
	}
	
	/**
	 * Returns the offline row of this content, or null when it was never downloaded.
	 */
	public OfflineDataInfo GetFavEntity(int contentid) {
		Cursor c = db.query("offlineList", null, "contentid=?",
				new String[] { String.valueOf(contentid) }, null, null, "id desc", "1");
		try {
			if (!c.moveToFirst())
				return null;
			OfflineDataInfo info = new OfflineDataInfo();
			// Only the two paths are filled, and catid, zipPath and the rest stay at the info's
			// defaults.
			info.setImagePath(c.getString(c.getColumnIndex("imagePath")));
			info.setContentFilePath(c.getString(c.getColumnIndex("contentFilePath")));
			return info;
		} finally {
			c.close();
		}
	}
	
	/**
	 * 插入一条离线记录（解压出的一篇内容）。
	 */
	public boolean SynchronyData2DB(OfflineDataInfo info) {
		ContentValues values = new ContentValues();
		values.put("catid", info.getCatid());
		values.put("catName", info.getCatName());
		values.put("contentid", info.getContentid());
		values.put("zipPath", info.getZipPath());
		values.put("imagePath", info.getImagePath());
		values.put("contentFilePath", info.getContentFilePath());
		synchronized (DBHelper._writeLock) {
			// A result of -1 means SQLite rejected the row.
			return db.insert("offlineList", null, values) != -1;
		}
	}
}
