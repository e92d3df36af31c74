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

/**
 * Every method opens its own helper and closes it before returning, so no connection outlives a
 * call.
 */
public class DbUsingHelp {
	public static NewslistPublishInfo selectNewslistPublishInfo(Activity localActivity, int catid) {
		NewsRefreshInFoDBHelper localNewsRefreshInFoDBHelper = new NewsRefreshInFoDBHelper(localActivity);
		try {
			return localNewsRefreshInFoDBHelper.GetNewslistPublishInfoItemEntity(catid);
		} finally {
			localNewsRefreshInFoDBHelper.Close();
		}
	}
	
	/**
	 * Sets catid on the caller's object before saving it. The Exist check on catid then chooses
	 * between updating the existing row and inserting a new one.
	 */
	public static void dealUpDateOrInsert(Activity localActivity, int catid, NewslistPublishInfo localPublishInfo) {
		localPublishInfo.setCatid(catid);
		NewsRefreshInFoDBHelper localNewsRefreshInFoDBHelper = new NewsRefreshInFoDBHelper(localActivity);
		try {
			if(localNewsRefreshInFoDBHelper.Exist(catid)) {//已经存在改项目，则更新
				localNewsRefreshInFoDBHelper.updateData(localPublishInfo);
			}else {//插入
				localNewsRefreshInFoDBHelper.SynchronyData2DB(localPublishInfo);
			}
		} finally {
			localNewsRefreshInFoDBHelper.Close();
		}
	}
	
	
	/**
	 * 获取该栏目下的所有从数据库获取出来
	 * @param localActivity
	 * @param catid
	 * @return
	 */
	public static List<News> selectNewsList(Activity localActivity, int catid) {
		List<News> newslist = new ArrayList<News>();
		NewsDBHelper newsDBhelper = new NewsDBHelper(localActivity);
		try {
			newslist = newsDBhelper.GetNewsListByPage(catid);
		} finally {
			newsDBhelper.Close();
		}
		return newslist;
	}
	
	/**
	 * 查询所有的栏目信息（已排序）
	 * @param localActivity
	 * @return
	 */
	public static List<Column> getLocalColumn(Activity localActivity) {
		List<Column> templocaldata = new ArrayList<Column>();
		ColumnDBHelper cmh = new ColumnDBHelper(localActivity);
		// Exceptions are printed and swallowed, so on failure the caller gets an empty list rather
		// than an error. The finally block closes the helper on both paths. The methods below
		// follow the same pattern.
		try {
			// "localsort asc" orders columns by their local sort value, smallest first.
			templocaldata = cmh.GetColumnListByPage("localsort asc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			cmh.Close();
		}
		return templocaldata;
	}
	/**
	 * 根据Visiable类型获取栏目列表
	 * @param localActivity
	 * @param isVisiable
	 * @return
	 */
	public static List<Column> getColumnListByPage(Context localActivity,  int isVisiable) {
		List<Column> templocaldata = new ArrayList<Column>();
		ColumnDBHelper cmh = new ColumnDBHelper(localActivity);
		try {
			templocaldata = cmh.GetColumnListByPage("localsort asc", isVisiable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			cmh.Close();
		}
		return templocaldata;
	}
	
	/**
	 * 批量往栏目插入信息
	 * @param localActivity
	 * @param templocaldata
	 */
	public static void insertLocalColumn(Activity localActivity, List<Column> templocaldata) {
		ColumnDBHelper cmh = new ColumnDBHelper(localActivity);
		try {
			cmh.SynchronyData2DB(templocaldata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			cmh.Close();
		}
		
	}
	
	/**
	 * 根据栏目的catid修改栏目的visiable
	 * @param localActivity
	 * @param catid
	 * @param isvisiable
	 */
	public static void helpToSynchronyVisiable2DB(Activity localActivity, int catid, int isvisiable) {
		ColumnDBHelper cmh = new ColumnDBHelper(localActivity);
		try {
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
	 * @param localActivity
	 */
	public static void deleteAllColumn(Activity localActivity) {
		ColumnDBHelper cmh = new ColumnDBHelper(localActivity);
		try {
			cmh.DeleteAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			cmh.Close();
		}
		
	}
	
	public static void toSynchronyLocalSort2DB(Activity localActivity, int catid, int sort) {
		ColumnDBHelper cmh = new ColumnDBHelper(localActivity);
		try {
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
	 * @param localActivity
	 * @param catid
	 */
	public static void deleteNewsAllByCatid(Context localActivity, int catid) {
		NewsDBHelper newsDBhelper = new NewsDBHelper(localActivity);
		try {
			newsDBhelper.DeleteAllByCatid(catid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			newsDBhelper.Close();
		}
		
	}
	
	public static void insertListNews(Context localActivity,  List<DrabetroItem> tempNews, int catid, String catName) {
		NewsDBHelper newsDBhelper = new NewsDBHelper(localActivity);
		try {
			newsDBhelper.SynchronyData2DB(tempNews, catid, catName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			newsDBhelper.Close();
		}
		
	}

	public static List<News> getNewsByCatid(Activity localActivity, int catid) {
		NewsDBHelper newsDBhelper = new NewsDBHelper(localActivity);
		List<News> tempNews = new ArrayList<News>();
		try {
			tempNews = newsDBhelper.GetNewsListByPage(catid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			newsDBhelper.Close();
		}
		return tempNews;
	}
	
	public static void insertListSlides(Activity localActivity, List<SlidePic> slidePics) {
		SlideDbHelper slideDbHelper = new SlideDbHelper(localActivity);
		try {
			slideDbHelper.SynchronyData2DB(slidePics);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			slideDbHelper.Close();
		}
	}
	
	public static void deleteSlideAllByCatid(Activity localActivity, int catid) {
		SlideDbHelper slideDbHelper = new SlideDbHelper(localActivity);
		try {
			slideDbHelper.DeleteByCatid(catid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			slideDbHelper.Close();
		}
	}

	public static List<SlidePic> getSlidePicByCatid(Activity localActivity,int catid) {
		SlideDbHelper slideDbHelper = new SlideDbHelper(localActivity);
		List<SlidePic> slidePics = new ArrayList<SlidePic>();
		try {
			slidePics = slideDbHelper.GetFavListByCatid(catid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			slideDbHelper.Close();
		}
		return slidePics;
	}
	
	/**
	 * Inserts only when no row with this contentid exists, so repeated calls for the same content
	 * keep the first stored record.
	 */
	public static void inNewsDealInfo(Activity localActivity, NewsDealInfo newsDealInfo) {
		NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(localActivity);
		try { 
			if(!newsDealDBHelper.Exist(newsDealInfo.getContentid())) {
				newsDealDBHelper.SynchronyData2DB(newsDealInfo);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}finally {
			newsDealDBHelper.Close();
		}
	}
	
	/**
	 * id, pagesize and order go straight to GetFavListByidAndOrder. If that call throws, the
	 * result is an empty list.
	 */
	public static  List<Favdata> getFavListByPageAndOrder(Activity activity, int id,int pagesize, String order) {
		FavDBHelper favDBHelper = new FavDBHelper(activity);
		List<Favdata> favlist = new ArrayList<Favdata>();
		try {
			favlist = favDBHelper.GetFavListByidAndOrder(id, pagesize, order);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			favDBHelper.Close();
		}
		return favlist;
	} 
	
}
