/*
 * Keeps the app's local SQLite store: an outer object that wipes and refills one table at a time,
 * and a nested SQLiteOpenHelper that owns the schema. The nested helper builds thirteen tables on
 * first open and adds one column when an install moves from version 1 to 2. An outer instance must
 * have OpenDB called before Insert, because the constructor alone leaves the database handle null.
 * Writes through Insert are serialized by one process-wide lock, and ClearData empties most tables
 * on its own connection without needing an outer instance.
 */
package com.drabetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class DBHelper {
	
	/**
	 * Null until OpenDB runs; Insert uses it without a check.
	 */
	private SQLiteDatabase db;
	/**
	 * The constructor and OpenDB each assign a fresh helper, so after OpenDB the one built in the
	 * constructor is no longer referenced.
	 */
	private DatabaseHelper dbHelper;
	
	/**
	 * Zero-length array used only as a monitor; because it is static, every DBHelper instance in
	 * the process shares it, so two Insert calls on different instances still run one after
	 * another.
	 */
	public static final byte[] _writeLock = new byte[0];
	
	/**
	 * getWritableDatabase creates the file or runs onCreate/onUpgrade on first use, so schema
	 * setup happens here rather than in the constructor.
	 */
	public void OpenDB(Context ctx){
		dbHelper = new DatabaseHelper(ctx);
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Closing the open helper also closes the database it handed out; the extra db.close
	 * afterwards is guarded only against OpenDB never having been called.
	 */
	public void Close(){
		dbHelper.close();
		if(db!=null) db.close();
	}
	
	public DBHelper(Context ctx) {
		dbHelper = new DatabaseHelper(ctx);
	}

	
	/**
	 * Replaces the whole contents of tableName with values in a single transaction: other readers
	 * see either the old rows or the complete new set. An empty list simply leaves the table
	 * empty. SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so
	 * such a row is skipped while the delete and the remaining rows still commit.
	 */
	public void Insert(List<ContentValues> values, String tableName) {
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				// Passing null as the where clause deletes every row; this must come before the
				// inserts, or the old rows would remain next to the new ones.
				db.delete(tableName, null, null);
				int len = values.size();
				for (int i = 0; i < len; i++)
					db.insert(tableName, null, values.get(i));
				// Without this mark, endTransaction rolls back, undoing both the delete and the
				// inserts; an exception thrown before this line therefore leaves the table
				// unchanged.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	
	/**
	 * Owns the "drabetro_db" schema. Raising DB_VERSION calls onUpgrade on existing installs, and it
	 * needs a matching case there.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Changing the name would make the app open a new, empty database file instead of the
		 * existing one.
		 */
		private static final String DB_NAME = "drabetro_db";
		private static final int DB_VERSION = 2;
		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);		
		}
		/**
		 * 建库
		 */
		@Override
        public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file has no schema yet. Every table uses "if not
			// exists", so a repeated call adds nothing. Call order does not matter, since the
			// statements declare no foreign keys. SQLite does not enforce varchar lengths, so a
			// description longer than 30 characters is stored in full.
			CreateNewsDealInfoTable(db);
			CreateNewsRefreshInfoDb(db);
			CreateSlideDb(db);
			CreateOfflineDb(db);
			CreateNewsDb(db);
			CreateGroupPicSingleDb(db);
			CreateGroupPicsDb(db);
			CreateGroupPicsListDb(db);
			CreateArticleDb(db);
			CreateCommentDb(db);
			CreateFavListDb(db);
			CreateColumnListDb(db);
			CreatePicTableDb(db);
		}
		
		/**
		 * One row per category (catid) holding paging and refresh timestamps; times are kept as
		 * text.
		 */
		private void CreateNewsRefreshInfoDb(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists newsRefreshInfoTable(");
			sql.append("id integer primary key autoincrement,");
			sql.append("lastRequestTime varchar(300),");
			sql.append("moreNews  integer,");
			sql.append("currentPage  integer,");
			sql.append("catid  integer,");
			sql.append("lastRefreshTime varchar(300));");
			db.execSQL(sql.toString());
		
		}
		
		/**
		 * Tracks per contentid whether an item has been read and processed, stored as integer
		 * flags.
		 */
		private void CreateNewsDealInfoTable(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists newsDealInfoTable(");
			sql.append("id integer primary key autoincrement,");
			sql.append("contentid integer,");
			sql.append("isRead integer,");
			sql.append("dealSuccess integer);");
			db.execSQL(sql.toString());
		}
		
		private void CreatePicTableDb(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists picTable(");
			sql.append("id integer primary key autoincrement,");
			sql.append("localPath varchar(300),");
			sql.append("imageUrl varchar(300),");
			sql.append("uri varchar(300));");
			db.execSQL(sql.toString());
		}
		
		private void CreateSlideDb(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists slideList(");
			sql.append("id integer primary key autoincrement,");
			sql.append("catid integer,");
			sql.append("modelid integer,");
			sql.append("catName varchar(300),");
			sql.append("localImagePath varchar(300),");
			sql.append("contentid integer,");
			sql.append("title varchar(300),");
			sql.append("thumb varchar(300),");
			sql.append("description varchar(300));");
			db.execSQL(sql.toString());
		}
		
		private void CreateOfflineDb(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists offlineList(");
			sql.append("id integer primary key autoincrement,");
			sql.append("catid integer,");
			sql.append("catName varchar(300),");
			sql.append("contentid integer,");
			sql.append("zipName varchar(300),");
			sql.append("zipPath varchar(300),");
			sql.append("imagePath varchar(300),");
			sql.append("jsonSlidePath varchar(300),");
			sql.append("jsonListPath varchar(300),");
			sql.append("contentFileId varchar(300),");
			sql.append("contentFilePath varchar(300));");
			db.execSQL(sql.toString());
		}
		
		private void CreateGroupPicSingleDb(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists groupSingle(");
			sql.append("id integer primary key autoincrement,");
			sql.append("sort integer,");
			sql.append("fatherId integer,");
			sql.append("localImagePath varchar(300),");
			sql.append("image varchar(300),");
			sql.append("note varchar(300));");
			db.execSQL(sql.toString());
		}

		private void CreateArticleDb(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists articleList(");
			sql.append("id integer primary key autoincrement,");
			sql.append("contentid integer,");
			sql.append("modelid integer,");
			sql.append("topicid integer,");
			sql.append("comments integer,");
			sql.append("published varchar(30),");
			sql.append("title varchar(200),");
			sql.append("description varchar(30),");
			sql.append("source varchar(300),"); 
			sql.append("shareUrl varchar(300),"); 
			sql.append("localImagePath varchar(300),"); 
			sql.append("content TEXT,"); 
			sql.append("isReaded integer,"); 
			sql.append("isFull integer,");
			sql.append("thumb varchar(300));");
			db.execSQL(sql.toString());
		}

		/**
		 * refreshTime is already part of this definition, so fresh installs at version 2 never
		 * need the ALTER in onUpgrade.
		 */
		private void CreateNewsDb(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists newsList(");
			sql.append("id integer primary key autoincrement,");
			sql.append("contentid integer,");
			sql.append("modelid integer,");
			sql.append("title varchar(200),");
			sql.append("thumb varchar(300),");
			sql.append("description varchar(30),");
			sql.append("localImagePath varchar(300),");
			sql.append("sorttime varchar(300),");
			sql.append("comments integer,");
			sql.append("isReaded integer,");
			sql.append("refreshTime varchar(300),");
			sql.append("isFull integer,");
			sql.append("catid integer,");
			sql.append("cateName varchar(300));");
			db.execSQL(sql.toString());
		}

		private void CreateGroupPicsDb(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists groupPics(");
			sql.append("id integer primary key autoincrement,");
			sql.append("contentid integer,");
			sql.append("topicid integer,");
			sql.append("comments integer,");
			sql.append("published varchar(300),");
			sql.append("sorttime varchar(300),");
			sql.append("title varchar(200),");
			sql.append("thumb varchar(200),");
			sql.append("localImagePath varchar(300),");
			sql.append("source varchar(200),");
			sql.append("shareurl varchar(200),");
			sql.append("allowcomment integer,");
			sql.append("isReaded integer,");
			sql.append("isFull integer,");
			sql.append("description varchar(300));");
			db.execSQL(sql.toString());
		}

		private void CreateGroupPicsListDb(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists groupPicsList(");
			sql.append("id integer primary key autoincrement,");
			sql.append("contentid integer,");
			sql.append("title varchar(200),");
			sql.append("thumb varchar(300),");
			sql.append("comments integer,");
			sql.append("sorttime varchar(300),");
			sql.append("isReaded integer,");
			sql.append("isFull integer,");
			sql.append("width integer,");
			sql.append("height integer,");
			sql.append("description varchar(300));");
			db.execSQL(sql.toString());
		}
		
		
		/**
		 * Statement fragments here end with ", " rather than ","; SQLite ignores the extra space.
		 */
		private void CreateCommentDb(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists commentList(");
			sql.append("id integer primary key autoincrement,");
			sql.append("commentId integer,");
			sql.append("topicid integer,");
			sql.append("content varchar(300), ");
			sql.append("followid integer,");
			sql.append("createdby integer,");
			sql.append("createdtime varchar(30),");
			sql.append("date varchar(30),");
			sql.append("nickname varchar(50), ");
			sql.append("status integer, ");
			sql.append("supports  integer, ");
			sql.append("reports  integer, ");
			sql.append("anonymous  integer);");
			db.execSQL(sql.toString());
		}
		
		private void CreateFavListDb(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists favList(");
			sql.append("id integer primary key autoincrement,");
			sql.append("modelid integer,");
			sql.append("contentid integer,");
			sql.append("comments integer,");
			sql.append("title varchar(30),");
			sql.append("thumb varchar(30),");
			sql.append("description varchar(300),");
			sql.append("localImagePath varchar(300),");
			sql.append("time varchar(30));");
			db.execSQL(sql.toString());
		}
		
		private void CreateColumnListDb(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			sql.append("create table if not exists columnList(");
			sql.append("id integer primary key autoincrement,");
			sql.append("catid integer,");
			sql.append("catname varchar(50), ");
			sql.append("ico varchar(50), ");
			sql.append("localico varchar(50), ");
			sql.append("sort integer,");
			sql.append("localsort integer,");
			sql.append("ismovable integer,");
			sql.append("isvisiable integer);");
			db.execSQL(sql.toString());
		}
		
		/**
		 * 升级时按版本补充字段
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Walks every version from oldVersion up to newVersion inclusive and applies each
			// version's change in order. Example: upgrading 1 to 2 visits j=1, which matches no
			// case, then j=2, which adds newsList.refreshTime, leaving the table equal to what
			// onCreate builds.
			for (int j = oldVersion; j <= newVersion; ++j) {
				switch (j) {
				case 2:
					// ADD COLUMN leaves existing rows with NULL in refreshTime, not an empty
					// string.
					db.execSQL(" ALTER TABLE newsList ADD COLUMN refreshTime varchar(300)");
					break;
				default:
					break;
				}
			}
		}
		
		/**
		 * 删表
		 * @param db
		 */
		private void DropTable(SQLiteDatabase db) {
			// DROP
			StringBuilder sql = new StringBuilder();
			// DropTable has no caller in this file.
			sql.append("DROP TABLE IF EXISTS groupPicsList;");
			sql.append("DROP TABLE IF EXISTS groupPics;");
			sql.append("DROP TABLE IF EXISTS groupSingle;");
			sql.append("DROP TABLE IF EXISTS articleList;");
			sql.append("DROP TABLE IF EXISTS newsList;");
			sql.append("DROP TABLE IF EXISTS commentList;");
			sql.append("DROP TABLE IF EXISTS columnList;");
			sql.append("DROP TABLE IF EXISTS picTable;");
			sql.append("DROP TABLE IF EXISTS offlineList;");
			sql.append("DROP TABLE IF EXISTS slideList;");
			sql.append("DROP TABLE IF EXISTS newsRefreshInfoTable;");
			sql.append("DROP TABLE IF EXISTS favList;");
		
			db.execSQL(sql.toString());
		}
		
		/**
		 * 删除数据
		 * @param ctx
		 */
		public static void ClearData(Context ctx) {
			// Uses its own helper and connection, so it works without an outer DBHelper being
			// opened and is not guarded by _writeLock.
			DatabaseHelper dbHelper = new DatabaseHelper(ctx);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			StringBuilder sql = new StringBuilder();
			// Only news rows whose isFull equals 0 are removed; rows with any other value, or
			// NULL, are kept. SQLite column names are case-insensitive, so IsFull matches the
			// isFull column.
			sql.append("DELETE FROM newsList WHERE IsFull=0;");
			sql.append("DELETE FROM articleList;");
			sql.append("DELETE FROM picTable;");
			sql.append("DELETE FROM groupPicsList;");
			sql.append("DELETE FROM groupPics;");
			sql.append("DELETE FROM groupSingle;");
			sql.append("DELETE FROM commentList;");
			sql.append("DELETE FROM columnList;");
			sql.append("DELETE FROM offlineList;");
			sql.append("DELETE FROM slideList;");
			sql.append("DELETE FROM newsRefreshInfoTable;");
			sql.append("DELETE FROM favList;");
			// execSQL runs only one statement per call
			try {
				// String.split drops trailing empty pieces, so the final ";" adds no empty
				// statement: the loop runs exactly the twelve DELETEs. If one fails, the rest are
				// skipped, and earlier deletes stay applied because there is no transaction.
				for (String statement : sql.toString().split(";")) {
					db.execSQL(statement);
				}
			} finally {
				// Closing in finally releases the connection even when a DELETE throws; the
				// exception still reaches the caller.
				dbHelper.close();
			}
		}
	}	
}
