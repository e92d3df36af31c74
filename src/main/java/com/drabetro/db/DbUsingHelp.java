/*
 * Static entry points that the UI calls to read and write the local tables through per-table
 * helper classes. Each method builds a fresh helper from the given context, makes one or two calls
 * on it, and closes it in a finally block, so no connection outlives the call. Most methods catch
 * any exception, print it, and return an empty list or do nothing. selectNewslistPublishInfo,
 * dealUpDateOrInsert and selectNewsList let exceptions reach the caller.
 */
package com.drabetro.db;

import android.app.Activity;
import android.content.Context;

import com.drabetro.model.DrabetroItem;
import com.drabetro.model.Column;
import com.drabetro.model.Favdata;
import com.drabetro.model.News;
import com.drabetro.model.NewsDealInfo;
import com.drabetro.model.NewslistPublishInfo;
import com.drabetro.model.SlidePic;

import java.util.ArrayList;
import java.util.List;

public class DbUsingHelp {
	public static NewslistPublishInfo selectNewslistPublishInfo(Activity activity, int catid) {
		NewsRefreshInFoDBHelper newsRefreshInFoDBHelper = new NewsRefreshInFoDBHelper(activity);
		try {
			// The finally block runs after the return value has been fetched, so the helper is
			// closed before the caller gets the result.
			return newsRefreshInFoDBHelper.GetNewslistPublishInfoItemEntity(catid);
		} finally {
			newsRefreshInFoDBHelper.Close();
		}
	}
	
	public static void dealUpDateOrInsert(Activity activity, int catid, NewslistPublishInfo publishInfo) {
		// The catid is written into the caller's object before either branch, so both the update
		// and the insert store it under this category, and the caller sees the change.
		publishInfo.setCatid(catid);
		NewsRefreshInFoDBHelper newsRefreshInFoDBHelper = new NewsRefreshInFoDBHelper(activity);
		try {
			// Chooses between update and insert, so a category keeps a single stored publish-info
			// record instead of gaining a new one on each refresh.
			if(newsRefreshInFoDBHelper.Exist(catid)) {//已经存在改项目，则更新
				newsRefreshInFoDBHelper.updateData(publishInfo);
			}else {//插入
				newsRefreshInFoDBHelper.SynchronyData2DB(publishInfo);
			}
		} finally {
			newsRefreshInFoDBHelper.Close();
		}
	}
	
	
	/**
	 * 获取该栏目下的所有从数据库获取出来
	 * @param activity
	 * @param catid
	 * @return
	 */
	public static List<News> selectNewsList(Activity activity, int catid) {
		// This starting list is always replaced by the helper's result; whatever it returns, null
		// included, is passed back.
		List<News> newslist = new ArrayList<News>();
		NewsDBHelper newsDBhelper = new NewsDBHelper(activity);
		try {
			// Same call as getNewsByCatid, but with no catch here, so failures propagate instead
			// of producing an empty list.
			newslist = newsDBhelper.GetNewsListByPage(catid);
		} finally {
			newsDBhelper.Close();
		}
		return newslist;
	}
	
	/**
	 * 查询所有的栏目信息（已排序）
	 * @param activity
	 * @return
	 */
	public static List<Column> getLocalColumn(Activity activity) {
		// Returned as is when the helper throws, so a failure looks the same as having no saved
		// columns.
		List<Column> columns = new ArrayList<Column>();
		ColumnDBHelper cmh = new ColumnDBHelper(activity);
		try {
			// If the helper returns null, null reaches the caller, because only exceptions fall
			// back to the empty list.
			columns = cmh.GetColumnListByPage("localsort asc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			cmh.Close();
		}
		return columns;
	}
	/**
	 * 根据Visiable类型获取栏目列表
	 * @param context
	 * @param isVisiable
	 * @return
	 */
	public static List<Column> getColumnListByPage(Context context,  int isVisiable) {
		List<Column> columns = new ArrayList<Column>();
		ColumnDBHelper cmh = new ColumnDBHelper(context);
		try {
			// Same ordering as getLocalColumn, with the visibility flag passed through unchanged.
			columns = cmh.GetColumnListByPage("localsort asc", isVisiable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			cmh.Close();
		}
		return columns;
	}
	
	/**
	 * 批量往栏目插入信息
	 * @param activity
	 * @param columns
	 */
	public static void insertLocalColumn(Activity activity, List<Column> columns) {
		ColumnDBHelper cmh = new ColumnDBHelper(activity);
		try {
			// An exception partway through is only printed, so the caller cannot tell whether any
			// columns were saved.
			cmh.SynchronyData2DB(columns);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			cmh.Close();
		}
		
	}
	
	/**
	 * 根据栏目的catid修改栏目的visiable
	 * @param activity
	 * @param catid
	 * @param isvisiable
	 */
	public static void helpToSynchronyVisiable2DB(Activity activity, int catid, int isvisiable) {
		ColumnDBHelper cmh = new ColumnDBHelper(activity);
		try {
			// Writes a single category's visibility flag, identified by catid.
			cmh.SynchronyVisiable2DB(catid, isvisiable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			cmh.Close();
		}
	}
	
	/**
	 * 删除所有栏目
	 * @param activity
	 */
	public static void deleteAllColumn(Activity activity) {
		ColumnDBHelper cmh = new ColumnDBHelper(activity);
		try {
			// Failures are printed and ignored, leaving the column table in whatever state the
			// helper reached.
			cmh.DeleteAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			cmh.Close();
		}
		
	}
	
	public static void toSynchronyLocalSort2DB(Activity activity, int catid, int sort) {
		ColumnDBHelper cmh = new ColumnDBHelper(activity);
		try {
			// Stores a single category's local sort position, which getLocalColumn and
			// getColumnListByPage order by.
			cmh.SynchronyLocalSort2DB(catid, sort);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			cmh.Close();
		}
		
	}
	
	/**
	 * 删除新闻数据根据栏目
	 * @param context
	 * @param catid
	 */
	public static void deleteNewsAllByCatid(Context context, int catid) {
		NewsDBHelper newsDBhelper = new NewsDBHelper(context);
		try {
			// Errors are swallowed, so a caller that follows this with insertListNews may end up
			// combining old and new rows for the category.
			newsDBhelper.DeleteAllByCatid(catid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			newsDBhelper.Close();
		}
		
	}
	
	public static void insertListNews(Context context,  List<DrabetroItem> news, int catid, String catName) {
		NewsDBHelper newsDBhelper = new NewsDBHelper(context);
		try {
			// catid and catName are passed alongside the items so the helper can tag each stored
			// news row with its category.
			newsDBhelper.SynchronyData2DB(news, catid, catName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			newsDBhelper.Close();
		}
		
	}

	public static List<News> getNewsByCatid(Activity activity, int catid) {
		NewsDBHelper newsDBhelper = new NewsDBHelper(activity);
		List<News> news = new ArrayList<News>();
		try {
			// Falls back to the empty list created above when the helper throws.
			news = newsDBhelper.GetNewsListByPage(catid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			newsDBhelper.Close();
		}
		return news;
	}
	
	public static void insertListSlides(Activity activity, List<SlidePic> slidePics) {
		SlideDbHelper slideDbHelper = new SlideDbHelper(activity);
		try {
			// Errors are printed and ignored; the caller receives no signal that the slides were
			// not stored.
			slideDbHelper.SynchronyData2DB(slidePics);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			slideDbHelper.Close();
		}
	}
	
	public static void deleteSlideAllByCatid(Activity activity, int catid) {
		SlideDbHelper slideDbHelper = new SlideDbHelper(activity);
		try {
			// Deletion is scoped to one category's slides.
			slideDbHelper.DeleteByCatid(catid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			slideDbHelper.Close();
		}
	}

	public static List<SlidePic> getSlidePicByCatid(Activity activity,int catid) {
		SlideDbHelper slideDbHelper = new SlideDbHelper(activity);
		List<SlidePic> slidePics = new ArrayList<SlidePic>();
		try {
			// The helper method is named GetFavListByCatid, yet here it supplies the SlidePic list
			// for catid.
			slidePics = slideDbHelper.GetFavListByCatid(catid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			slideDbHelper.Close();
		}
		return slidePics;
	}
	
	public static void inNewsDealInfo(Activity activity, NewsDealInfo newsDealInfo) {
		NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(activity);
		try { 
			// Inserts only when no record exists for this contentid, so repeated calls for the
			// same item leave the first record untouched.
			if(!newsDealDBHelper.Exist(newsDealInfo.getContentid())) {
				newsDealDBHelper.SynchronyData2DB(newsDealInfo);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}finally {
			newsDealDBHelper.Close();
		}
	}
	
	public static  List<Favdata> getFavListByPageAndOrder(Activity activity, int id,int pagesize, String order) {
		FavDBHelper favDBHelper = new FavDBHelper(activity);
		List<Favdata> favlist = new ArrayList<Favdata>();
		try {
			// id, pagesize and order are forwarded unchanged; the empty list above is returned if
			// the helper throws.
			favlist = favDBHelper.GetFavListByidAndOrder(id, pagesize, order);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			favDBHelper.Close();
		}
		return favlist;
	} 
	
}
