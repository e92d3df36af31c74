/*
 * Stores the news columns (catid, catname, ico, visibility, local sort) in columnList. The two
 * GetColumnListByPage reads share one query helper that turns every row into a Column. The writes
 * append a whole list, change one column's visibility or sort, or empty the table, each under the
 * shared DBHelper._writeLock. The order string is passed to SQLite as the ORDER BY clause.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.model.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目表 columnList。
 */
public class ColumnDBHelper {
	
	private SQLiteDatabase db;
	
	public ColumnDBHelper(Context ctx) {
		db = new DBHelper.DatabaseHelper(ctx).getWritableDatabase();
	}
	
	public void Close() {
		db.close();
	}
	
	/**
	 * 所有栏目，按 order 排序
	 */
	public List<Column> GetColumnListByPage(String order) {
		return query(null, null, order);
	}
	
	/**
	 * 按是否显示取栏目，按 order 排序
	 */
	public List<Column> GetColumnListByPage(String order, int isVisiable) {
		// Returns only the rows whose isvisiable equals the given number.
		return query("isvisiable=?", new String[] { String.valueOf(isVisiable) }, order);
	}
	
	/**
	 * A null selection and null args select every row, and a null order leaves SQLite's own row
	 * order.
	 */
	private List<Column> query(String selection, String[] args, String order) {
		List<Column> list = new ArrayList<Column>();
		Cursor c = db.query("columnList", null, selection, args, null, null, order);
		try {
			while (c.moveToNext()) {
				Column column = new Column();
				column.setCatid(c.getInt(c.getColumnIndex("catid")));
				column.setCatname(c.getString(c.getColumnIndex("catname")));
				column.setIco(c.getString(c.getColumnIndex("ico")));
				column.setIsvisiable(c.getInt(c.getColumnIndex("isvisiable")));
				// localsort is not copied into Column, so callers see it only through the order
				// they pass.
				list.add(column);
			}
		} finally {
			c.close();
		}
		return list;
	}
	
	/**
	 * Appends the columns; each one's place in the list becomes its localsort.
	 */
	public void SynchronyData2DB(List<Column> columns) {
		synchronized (DBHelper._writeLock) {
			db.beginTransaction();
			try {
				// Existing rows are kept, and the new ones are added beside them.
				for (int i = 0; i < columns.size(); i++) {
					Column column = columns.get(i);
					ContentValues values = new ContentValues();
					values.put("catid", column.getCatid());
					values.put("catname", column.getCatname());
					values.put("ico", column.getIco());
					// The index in the given list becomes localsort, so the first column gets 0
					// and the third gets 2.
					values.put("localsort", i);
					values.put("isvisiable", column.getIsvisiable());
					db.insert("columnList", null, values);
				}
				// All inserts commit together, and an exception leaves the table as it was.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	public boolean SynchronyVisiable2DB(int catid, int isvisiable) {
		ContentValues values = new ContentValues();
		values.put("isvisiable", isvisiable);
		synchronized (DBHelper._writeLock) {
			// True only when some row with this catid was changed, so an unknown catid gives
			// false.
			return db.update("columnList", values, "catid=?", new String[] { String.valueOf(catid) }) > 0;
		}
	}
	
	public boolean SynchronyLocalSort2DB(int catid, int sort) {
		ContentValues values = new ContentValues();
		values.put("localsort", sort);
		synchronized (DBHelper._writeLock) {
			// Sets one column's localsort, giving false when no row has that catid.
			return db.update("columnList", values, "catid=?", new String[] { String.valueOf(catid) }) > 0;
		}
	}
	
	/**
	 * 删除所有栏目；false when the delete failed.
	 */
	public boolean DeleteAll() {
		synchronized (DBHelper._writeLock) {
			try {
				// A null where-clause removes every row.
				db.delete("columnList", null, null);
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		}
	}
}
