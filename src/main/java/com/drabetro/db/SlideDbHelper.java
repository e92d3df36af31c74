/*
 * Caches slideshow entries in slideList. SynchronyData2DB appends a batch in one transaction,
 * DeleteByCatid clears one column's slides, and GetFavListByCatid reads them back ordered by id.
 * The insert never deletes, so replacing a column's slides needs DeleteByCatid first. Writes take
 * the shared DBHelper._writeLock.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.model.SlidePic;

import java.util.ArrayList;
import java.util.List;

/**
 * 幻灯片表 slideList；每张幻灯片带着自己栏目的 catid。
 */
public class SlideDbHelper {
	
	private SQLiteDatabase db;
	
	public SlideDbHelper(Context ctx) {
		db = new DBHelper.DatabaseHelper(ctx).getWritableDatabase();
	}
	
	public void Close() {
		db.close();
	}
	
	/**
	 * A batch may mix columns, because each row takes the catid of its own SlidePic.
	 */
	public void SynchronyData2DB(List<SlidePic> slidePics) {
		synchronized (DBHelper._writeLock) {
			db.beginTransaction();
			try {
				for (SlidePic slidePic : slidePics) {
					ContentValues values = new ContentValues();
					values.put("catid", slidePic.getCatid());
					values.put("modelid", slidePic.getModelid());
					values.put("contentid", slidePic.getContentid());
					values.put("title", slidePic.getTitle());
					values.put("thumb", slidePic.getThumb());
					db.insert("slideList", null, values);
				}
				// If an insert throws, nothing from the batch is kept.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	public void DeleteByCatid(int catid) {
		synchronized (DBHelper._writeLock) {
			db.delete("slideList", "catid=?", new String[] { String.valueOf(catid) });
		}
	}
	
	/**
	 * 该栏目的幻灯片，按入库顺序
	 */
	public List<SlidePic> GetFavListByCatid(int catid) {
		List<SlidePic> list = new ArrayList<SlidePic>();
		// An unknown catid gives an empty list, never null.
		Cursor c = db.query("slideList", null, "catid=?", new String[] { String.valueOf(catid) },
				null, null, "id asc");
		try {
			while (c.moveToNext()) {
				SlidePic slidePic = new SlidePic();
				slidePic.setCatid(c.getInt(c.getColumnIndex("catid")));
				slidePic.setModelid(c.getInt(c.getColumnIndex("modelid")));
				slidePic.setContentid(c.getInt(c.getColumnIndex("contentid")));
				slidePic.setTitle(c.getString(c.getColumnIndex("title")));
				slidePic.setThumb(c.getString(c.getColumnIndex("thumb")));
				list.add(slidePic);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
