/*
 * Binds News items to list rows and fetches pages of news for one category from the API. getView
 * draws the thumbnail, title, description, per-type count or mark, and a read-state title color.
 * The three refresh overrides of DrabeTroListAdapter first read the stored NewslistPublishInfo for
 * catid. Header and new-item refreshes request page 1. Footer refresh requests the page after the
 * stored current page, and only when more news is flagged. keywords and isRefresh are passed
 * unchanged to every request.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.api.Api;
import com.drabetro.db.DbUsingHelp;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.News;
import com.drabetro.model.NewslistPublishInfo;
import com.drabetro.rmlt.R;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends DrabeTroListAdapter {
	private int page = 2;
	// 上下文对象
	private Context context;
	// 资讯数据集合
	private List<DrabetroItem> news;
	Activity activity;
	/**
	 * Taken from DrabeTro.getApi() in the full constructor only; the two-argument constructor
	 * leaves it unset, so refreshing needs an instance built with the full constructor.
	 */
	Api api;
	int catid;
	String keywords;
	String lastRequestTime;
	/**
	 * Passed as the last argument of every requestNewsList call and never changed in this class.
	 */
	boolean isRefresh = true;

	private ColorStateList black, text_secondtext_color;

	// 资讯对象属性视图集合
	private class Holder {
		ImageView imageHeader,gentie_mark;
		TextView textTitle,textgentie, textContent;// 内容简介
		RelativeLayout news_content_header_layout;
	}

	/**
	 * 数据适配器构造函数
	 */
	public NewsListAdapter(Activity activity, Context c, List<DrabetroItem> newsList, int catid,String lastRequestTime,
			String keywords) {
		context = c;
		news = newsList;
		this.activity = activity;
		api = DrabeTro.getApi(); 
		
		this.catid = catid;
		this.keywords = keywords;
		this.lastRequestTime = lastRequestTime;
		// 获取资源对象
		Resources resource = activity.getBaseContext().getResources();
		black = resource.getColorStateList(R.color.black);
		text_secondtext_color = resource.getColorStateList(R.color.text_secondtext_color);
	}

	/**
	 * Sets only context and the list. activity, api, catid and the color lists stay unset, and
	 * getView and the refresh methods all read them.
	 */
	public NewsListAdapter(Context c, List<DrabetroItem> newsList) {
		context = c;
		news = newsList;

	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public News getItem(int position) {
		return (News) news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		News newsContent = (News) news.get(position);
		if (convertView == null) {
			holder = new Holder();
			
			// Chosen only on inflation: "right" gives centerlist, and any other value gives
			// centerlist_left_imageview. Recycled views keep whichever layout they were built
			// with.
			if("right".equals(Tool.fetchSplashData(activity).getThumb_align())){
				convertView = LayoutInflater.from(context).inflate(
						R.layout.centerlist, null);
			}else{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.centerlist_left_imageview, null);
			}
			holder.news_content_header_layout = (RelativeLayout)convertView.findViewById(R.id.news_content_header_layout);
			holder.textContent = (TextView) convertView
					.findViewById(R.id.news_list_item_content);
			holder.textTitle = (TextView) convertView
					.findViewById(R.id.news_list_item_title);
			holder.textgentie = (TextView) convertView
					.findViewById(R.id.news_list_item_gentie);
			holder.gentie_mark = (ImageView) convertView
					.findViewById(R.id.gentie_mark);
			holder.imageHeader = (ImageView) convertView
					.findViewById(R.id.news_content_header);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// An empty thumb, or exactly "offline", hides the image and its container. Visibility is
		// set in every branch because a recycled row may carry the other state.
		if (!Tool.isStringDataNull(newsContent.getThumb())) {
			// 若不是离线状态
			if (!"offline".equals(newsContent.getThumb())) {
				holder.imageHeader.setVisibility(View.VISIBLE);
				holder.news_content_header_layout.setVisibility(View.VISIBLE);
				holder.imageHeader.setScaleType(ImageView.ScaleType.FIT_XY);
				try {
					// Only a string containing "http" and not "offline" goes to the loader
					// directly. Anything else is read as a file path and shown only if the file
					// exists. Any exception falls back to the loader with the default picture.
					if (newsContent.getThumb().contains("http") && !newsContent.getThumb().contains("offline")) {
						Tool.showBitmap(Tool.getImageLoader(), newsContent.getThumb(), holder.imageHeader, Tool.getOptions(R.drawable.weibo_default_pic));
					} else {
						File f = new File(newsContent.getThumb());
						if (f.exists()) {
							holder.imageHeader.setImageBitmap(ImageUtil.compressPicToBitmap(f));
						}
					}
				} catch (Exception e) {
					Tool.showBitmap(Tool.getImageLoader(), newsContent.getThumb(), holder.imageHeader, Tool.getOptions(R.drawable.weibo_default_pic));
				}
			} else { 
				holder.imageHeader.setVisibility(View.GONE);
				holder.news_content_header_layout.setVisibility(View.GONE);
			}
		} else { 
			holder.imageHeader.setVisibility(View.GONE);
			holder.news_content_header_layout.setVisibility(View.GONE);
		}
		 
		showTheNewsType(newsContent, holder.textgentie, holder.gentie_mark);
		holder.textTitle.setText(newsContent.getTitle());
		holder.textContent.setText(newsContent.getDescription());
		// A content id found in NewsDealDBHelper gives the secondary title color, and otherwise
		// black. Any exception is swallowed, so a database failure leaves the title with whatever
		// color the view already had.
		try {
			NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(activity);
			if (newsDealDBHelper.Exist(newsContent.getContentid())) {
				holder.textTitle.setTextColor(text_secondtext_color);
			}else{
				holder.textTitle.setTextColor(black);
			}
			newsDealDBHelper.Close();
		} catch (Exception e) {
		}
		
		return convertView;
	}

	@Override
	public List<DrabetroItem> refreshHeader(DrabetroItem t) throws ApiException{
		List<DrabetroItem> pageNews = new ArrayList<DrabetroItem>();
		// Publish info is read, but both branches request page 1 of catid with an empty string as
		// the fifth argument. An ApiException from the request reaches the caller.
		NewslistPublishInfo publishInfo = DbUsingHelp.selectNewslistPublishInfo(activity, catid);

		if (!Tool.isObjectDataNull(publishInfo)) {
			pageNews = api.requestNewsList(activity, catid, 1, keywords, "", isRefresh);
		} else {
			pageNews = api.requestNewsList(activity, catid, 1, keywords, "", isRefresh);
		}
		return pageNews;
	} 

	@Override
	public List<DrabetroItem> refreshFooter(DrabetroItem t) throws ApiException{
		List<DrabetroItem> pageNews = new ArrayList<DrabetroItem>();
		NewslistPublishInfo publishInfo = DbUsingHelp.selectNewslistPublishInfo(activity, catid);

		// Without stored publish info, or when isMoreNews is false, no request is made and the
		// empty list created above is returned. Otherwise the stored current page plus one is
		// requested; current page 2 asks for page 3.
		if (!Tool.isObjectDataNull(publishInfo)) {
			if (publishInfo.isMoreNews()) {
				pageNews = api.requestNewsList(activity, catid, publishInfo.getCurrentPage() + 1,
						keywords, "", isRefresh);
			}
		}
		return pageNews;
	}

	@Override
	public List<DrabetroItem> refreshNew(DrabetroItem t) throws ApiException {
		List<DrabetroItem> pageNews = new ArrayList<DrabetroItem>();
		// Same request as refreshHeader: page 1 of catid with the stored keywords, whatever the
		// publish info holds.
		NewslistPublishInfo publishInfo = DbUsingHelp.selectNewslistPublishInfo(activity, catid);

		if (!Tool.isObjectDataNull(publishInfo)) {
			pageNews = api.requestNewsList(activity, catid, 1, keywords, "", isRefresh);
		} else {
			pageNews = api.requestNewsList(activity, catid, 1, keywords, "", isRefresh);
		}
		return pageNews;
	}
	 
	// 按内容类型显示评论数或类型标记
	public void showTheNewsType(News news, TextView textgentie, ImageView gentie_mark) {
		// Rows are recycled, so the text is hidden and the mark shown before the switch. A model
		// id without a case keeps that state and the mark's previous background.
		textgentie.setVisibility(View.GONE);
		gentie_mark.setVisibility(View.VISIBLE);
		switch (news.getModelid()) {
		case 1:// 文章

			gentie_mark.setVisibility(View.GONE);
			// Articles and questions show the count only when it is nonzero; 12 gives "12  "
			// followed by the Comment string resource.
			if (news.getComments() != 0) {
				textgentie.setVisibility(View.VISIBLE);
				textgentie.setText(news.getComments() + "  "
						+ activity.getString(R.string.Comment));
			}
			break;

		case 2:// 图集
			// The text is filled here but stays hidden from the reset, so the pictures icon set as
			// the mark's background is what the row shows.
			textgentie.setText(news.getComments()
					+ activity.getString(R.string.newsPics));
			gentie_mark.setBackgroundResource(R.drawable.mark_icon_pics);
			break;

		case 3:// 问答
			gentie_mark.setVisibility(View.GONE);
			if (news.getComments() != 0) {
				textgentie.setVisibility(View.VISIBLE);
				textgentie.setText(news.getComments() + "  "
						+ activity.getString(R.string.Comment));
			}
			break;

		case 4:// 视频
			textgentie.setText(news.getComments() + 
					activity.getString(R.string.newsVideos));
			gentie_mark.setBackgroundResource(R.drawable.mark_icon_video);
			break;

		case 7:// 活动
			textgentie.setText(news.getComments() + 
					activity.getString(R.string.ActionApp));
			gentie_mark.setBackgroundResource(R.drawable.mark_icon_activity);
			break;

		case 8:// 投票
			textgentie.setText(news.getComments() + 
					activity.getString(R.string.TouPiaoApp));
			gentie_mark.setBackgroundResource(R.drawable.mark_icon_vote);
			break;

		case 9:// 调查
			textgentie.setText(news.getComments() + 
					activity.getString(R.string.SurveyApp));
			gentie_mark.setBackgroundResource(R.drawable.mark_icon_survey);
			break;

		case 10:// 专题
			textgentie.setText(news.getComments() + 
					activity.getString(R.string.newsSpTopic));
			gentie_mark.setBackgroundResource(R.drawable.mark_icon_special);
			break;
		}
	}
}
