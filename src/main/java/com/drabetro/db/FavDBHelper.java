/*
 * Keeps the user's favourites in favList. Exist checks a contentid, SynchronyData2DB adds one,
 * Delete removes it, and GetFavListByidAndOrder pages through them. Writes take the shared
 * DBHelper._writeLock, while reads don't.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.model.Favdata;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏表 favList。
 */
public class FavDBHelper {
	
	private SQLiteDatabase db;
	
	public FavDBHelper(Context ctx) {
		db = new DBHelper.DatabaseHelper(ctx).getWritableDatabase();
	}
	
	public void Close() {
		db.close();
	}
	
	public boolean Exist(int contentid) {
		return DatabaseUtils.queryNumEntries(db, "favList", "contentid=?",
				new String[] { String.valueOf(contentid) }) > 0;
	}
	
	/**
	 * 取消收藏；true when a row was removed.
	 */
	public boolean Delete(int contentid) {
		synchronized (DBHelper._writeLock) {
			// Removes every row with this contentid, so a favourite stored twice is gone in one
			// call.
			return db.delete("favList", "contentid=?", new String[] { String.valueOf(contentid) }) > 0;
		}
	}
	
	public boolean SynchronyData2DB(Favdata favdata) {
		ContentValues values = new ContentValues();
		values.put("modelid", favdata.getModelid());
		values.put("contentid", favdata.getContentId());
		values.put("comments", favdata.getComments());
		values.put("title", favdata.getTitle());
		values.put("thumb", favdata.getThumb());
		values.put("description", favdata.getDescription());
		values.put("localImagePath", favdata.getLocalImagePath());
		values.put("time", favdata.getTime());
		synchronized (DBHelper._writeLock) {
			// insert returns -1 when SQLite rejects the row and the new row id otherwise. No Exist
			// check is made here.
			return db.insert("favList", null, values) != -1;
		}
	}
	
	/**
	 * id is a page number: 1 gives the first pagesize rows in the given order, 2 the next ones.
	 */
	public List<Favdata> GetFavListByidAndOrder(int id, int pagesize, String order) {
		List<Favdata> list = new ArrayList<Favdata>();
		// order is placed into the SQL text as it is, and only the limit and offset are bound.
		Cursor c = db.rawQuery("select * from favList order by " + order + " limit ? offset ?",
				new String[] { String.valueOf(pagesize), String.valueOf((id - 1) * pagesize) });
		try {
			while (c.moveToNext()) {
				Favdata favdata = new Favdata();
				// time and localImagePath are stored by SynchronyData2DB but not read back here.
				favdata.setId(c.getInt(c.getColumnIndex("id")));
				favdata.setContentId(c.getInt(c.getColumnIndex("contentid")));
				favdata.setModelid(c.getInt(c.getColumnIndex("modelid")));
				favdata.setComments(c.getInt(c.getColumnIndex("comments")));
				favdata.setTitle(c.getString(c.getColumnIndex("title")));
				favdata.setThumb(c.getString(c.getColumnIndex("thumb")));
				favdata.setDescription(c.getString(c.getColumnIndex("description")));
				list.add(favdata);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
