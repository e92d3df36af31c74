/*
 * Caches each column's news list in newsList, keyed by catid. SynchronyData2DB only appends, so
 * replacing a column's list takes DeleteAllByCatid first. GetNewsListByPage then reads every row
 * of the column back. Writes share DBHelper._writeLock with the other helpers.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.model.DrabetroItem;
import com.drabetro.model.News;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表表 newsList，按栏目 catid 缓存。
 */
public class NewsDBHelper {
	
	private SQLiteDatabase db;
	
	public NewsDBHelper(Context ctx) {
		db = new DBHelper.DatabaseHelper(ctx).getWritableDatabase();
	}
	
	public void Close() {
		db.close();
	}
	
	/**
	 * 该栏目下的全部新闻，按入库顺序
	 */
	public List<News> GetNewsListByPage(int catid) {
		List<News> list = new ArrayList<News>();
		Cursor c = db.query("newsList", null, "catid=?", new String[] { String.valueOf(catid) },
				null, null, "id asc");
		try {
			while (c.moveToNext()) {
				News news = new News();
				news.setContentid(c.getInt(c.getColumnIndex("contentid")));
				news.setModelid(c.getInt(c.getColumnIndex("modelid")));
				news.setTitle(c.getString(c.getColumnIndex("title")));
				news.setThumb(c.getString(c.getColumnIndex("thumb")));
				news.setDescription(c.getString(c.getColumnIndex("description")));
				news.setComments(c.getInt(c.getColumnIndex("comments")));
				// The refreshTime column fills the News' last-refresh field.
				news.setLastFreshTime(c.getString(c.getColumnIndex("refreshTime")));
				list.add(news);
			}
		} finally {
			c.close();
		}
		return list;
	}
	
	public void DeleteAllByCatid(int catid) {
		synchronized (DBHelper._writeLock) {
			db.delete("newsList", "catid=?", new String[] { String.valueOf(catid) });
		}
	}
	
	/**
	 * Appends the items (News) under catid/catName. isFull 0 lets DBHelper.ClearData remove them.
	 */
	public void SynchronyData2DB(List<DrabetroItem> items, int catid, String catName) {
		synchronized (DBHelper._writeLock) {
			db.beginTransaction();
			try {
				for (DrabetroItem item : items) {
					// Every item must be a News. Any other DrabetroItem throws ClassCastException,
					// which ends the transaction uncommitted, so none of the batch is saved.
					News news = (News) item;
					ContentValues values = new ContentValues();
					values.put("contentid", news.getContentid());
					values.put("modelid", news.getModelid());
					values.put("title", news.getTitle());
					values.put("thumb", news.getThumb());
					values.put("description", news.getDescription());
					values.put("comments", news.getComments());
					values.put("refreshTime", news.getLastFreshTime());
					values.put("isFull", 0);
					// catid and cateName come from the arguments rather than the item, so every
					// row of a batch lands under one column.
					values.put("catid", catid);
					values.put("cateName", catName);
					db.insert("newsList", null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
}
