/*
 * Caches article pages in the articleList table so they can be shown again without network. Each
 * instance opens its own writable database. Reads go straight to it, while writes take the shared
 * DBHelper._writeLock so they don't interleave with the other table helpers. Close must come last,
 * since the database can't be used after it is closed.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.model.Article;

/**
 * 文章正文表 articleList，断网时用来重新显示文章。
 */
public class ArticleDBHelper {
	
	private SQLiteDatabase db;
	
	public ArticleDBHelper(Context ctx) {
		db = new DBHelper.DatabaseHelper(ctx).getWritableDatabase();
	}
	
	public void Close() {
		db.close();
	}
	
	/**
	 * True when at least one row has this contentid.
	 */
	public boolean Exist(int contentid) {
		return DatabaseUtils.queryNumEntries(db, "articleList", "contentid=?",
				new String[] { String.valueOf(contentid) }) > 0;
	}
	
	public Article GetArticleItemEntity(int contentid) {
		// With limit "1", only one row is read even if the contentid is stored more than once.
		Cursor c = db.query("articleList", null, "contentid=?",
				new String[] { String.valueOf(contentid) }, null, null, null, "1");
		try {
			// No matching row gives null rather than an empty Article.
			if (!c.moveToFirst())
				return null;
			Article article = new Article();
			article.setContentid(c.getInt(c.getColumnIndex("contentid")));
			article.setTopicid(c.getInt(c.getColumnIndex("topicid")));
			article.setComments(c.getInt(c.getColumnIndex("comments")));
			article.setTitle(c.getString(c.getColumnIndex("title")));
			article.setDescription(c.getString(c.getColumnIndex("description")));
			article.setShareurl(c.getString(c.getColumnIndex("shareUrl")));
			article.setLocalImagePath(c.getString(c.getColumnIndex("localImagePath")));
			article.setContent(c.getString(c.getColumnIndex("content")));
			article.setThumb(c.getString(c.getColumnIndex("thumb")));
			return article;
		} finally {
			// Closes the cursor on every path, including the early null return.
			c.close();
		}
	}
	
	/**
	 * Stores the article, replacing an earlier row of the same contentid (the offline path saves
	 * without checking Exist).
	 */
	public void SynchronyData2DB(Article article) {
		ContentValues values = new ContentValues();
		values.put("contentid", article.getContentid());
		values.put("topicid", article.getTopicid());
		values.put("comments", article.getComments());
		values.put("title", article.getTitle());
		values.put("description", article.getDescription());
		values.put("shareUrl", article.getShareurl());
		values.put("localImagePath", article.getLocalImagePath());
		values.put("content", article.getContent());
		values.put("thumb", article.getThumb());
		String[] args = new String[] { String.valueOf(article.getContentid()) };
		synchronized (DBHelper._writeLock) {
			db.beginTransaction();
			try {
				// Delete and insert run in one transaction, so if a statement throws,
				// endTransaction rolls both back without setTransactionSuccessful.
				db.delete("articleList", "contentid=?", args);
				db.insert("articleList", null, values);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
}
