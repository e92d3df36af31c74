/*
 * Binds favourite entries to list rows, each with a thumbnail, title, description and a per-type
 * count or mark. The splash data's thumbnail alignment picks each row's layout. The image comes
 * from the shared loader or a local file. The title color depends on whether the NewsDealDBHelper
 * store holds the entry's content id. refreshHeader and refreshFooter read pages of 20 favourites
 * in "id asc" order through DbUsingHelp and return them to the caller.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.db.DbUsingHelp;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.Favdata;
import com.drabetro.model.News;
import com.drabetro.rmlt.R;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.util.List;

public class NewsFavListAdapter extends BaseAdapter {
	/**
	 * Rows per page that both refresh methods pass to DbUsingHelp.
	 */
	private int PAGESIZE = 20;
	private String ORDER="id asc";
	// 上下文对象
	private Context context;
	// 资讯数据集合
	private List<DrabetroItem> favdataList;
	Activity activity;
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
	public NewsFavListAdapter(Activity activity, Context c, List<DrabetroItem> newsList) {
		context = c;
		favdataList = newsList;
		this.activity = activity;
		// Both color lists are resolved once here, and getView applies one or the other to each
		// title.
		Resources resource = activity.getBaseContext().getResources();
		black = resource.getColorStateList(R.color.black);
		text_secondtext_color = resource.getColorStateList(R.color.text_secondtext_color);
	}

	/**
	 * getView reads activity and both color lists, and only the three-argument constructor sets
	 * them.
	 */
	public NewsFavListAdapter(Context c, List<DrabetroItem> newsList) {
		context = c;
		favdataList = newsList;

	}

	@Override
	public int getCount() {
		return favdataList.size();
	}

	@Override
	public News getItem(int position) {
		return (News) favdataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Each element is cast to Favdata, so the list must hold Favdata instances.
		Favdata favdata = (Favdata) favdataList.get(position);
		if (convertView == null) {
			holder = new Holder();
			// The layout is chosen only when a new view is inflated: "right" gives centerlist, and
			// any other value gives centerlist_left_imageview. A recycled view keeps whichever
			// layout it was built with.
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
		// A thumb judged empty by Tool.isStringDataNull, or exactly "offline", hides the image and
		// its container. Both outcomes set visibility because a recycled row may carry the other
		// state.
		if (!Tool.isStringDataNull(favdata.getThumb())) {
			if (!"offline".equals(favdata.getThumb())) {
				holder.news_content_header_layout.setVisibility(View.VISIBLE);
				holder.imageHeader.setVisibility(View.VISIBLE);
				holder.imageHeader.setScaleType(ImageView.ScaleType.FIT_XY);
				try {
					// A string containing "http" and not "offline" goes to the image loader.
					// Anything else is treated as a file path and decoded only if the file exists.
					// A throw in either path falls back to the loader with the default picture.
					if (favdata.getThumb().contains("http") && !favdata.getThumb().contains("offline")) {
						Tool.showBitmap(Tool.getImageLoader(), favdata.getThumb(), holder.imageHeader, Tool.getOptions(R.drawable.weibo_default_pic));
					} else {
						File f = new File(favdata.getThumb());
						if (f.exists()) {
							holder.imageHeader.setImageBitmap(ImageUtil.compressPicToBitmap(f));
						}
					}
				} catch (Exception e) {
					Tool.showBitmap(Tool.getImageLoader(), favdata.getThumb(), holder.imageHeader, Tool.getOptions(R.drawable.weibo_default_pic));
				}
			} else {
				holder.news_content_header_layout.setVisibility(View.GONE);
				holder.imageHeader.setVisibility(View.GONE);
			}
		} else {
			holder.news_content_header_layout.setVisibility(View.GONE);
			holder.imageHeader.setVisibility(View.GONE);
		}
		showTheFavType(favdata, holder.textgentie, holder.gentie_mark);
		
		holder.textTitle.setText(favdata.getTitle());
		holder.textContent.setText(favdata.getDescription());
		// A helper is opened for each row and closed after the lookup. A stored content id gives
		// the secondary color; otherwise black is set, so recycled rows do not keep a stale color.
		NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(activity);
		if (newsDealDBHelper.Exist(favdata.getContentId())) {
			holder.textTitle.setTextColor(text_secondtext_color);
		}else{
			holder.textTitle.setTextColor(black);
		}
		newsDealDBHelper.Close();
		return convertView;
	}

	public List<Favdata> refreshHeader() {
		// Always reads the first page, which is the first 20 favourites in ascending id order.
		return DbUsingHelp.getFavListByPageAndOrder(activity, 1, PAGESIZE, ORDER);
	}
	
	public List<Favdata> refreshFooter(int page) {
		// page is passed where refreshHeader passes page 1, e.g. 3 asks for the third page of 20.
		return DbUsingHelp.getFavListByPageAndOrder(activity, page, PAGESIZE, ORDER);
	}
	
	// 按内容类型显示评论数或类型标记
	public void showTheFavType(Favdata news, TextView textgentie, ImageView gentie_mark) {
		// Both views are reset first because rows are recycled, and the switch then adjusts them
		// by model id. An id with no case leaves the mark visible and the text hidden.
		textgentie.setVisibility(View.GONE);
		gentie_mark.setVisibility(View.VISIBLE);
		switch (news.getModelid()) {
		case 1:// 文章

			gentie_mark.setVisibility(View.GONE);
			// For articles and questions the text shows only when the count is nonzero. For
			// example, 5 comments gives "5  " followed by the Comment string resource.
			if (news.getComments() != 0) {
				textgentie.setVisibility(View.VISIBLE);
				textgentie.setText(news.getComments() + "  "
						+ activity.getString(R.string.Comment));
			}
			break;

		case 2:// 图集
			// For types 2, 4, 7, 8, 9 and 10 the text is filled in but stays hidden from the reset
			// above, so only the mark's background changes what the row shows.
			textgentie
					.setText(news.getComments() + activity.getString(R.string.newsPics));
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
			textgentie.setText(news.getComments()
					+ activity.getString(R.string.newsVideos));
			gentie_mark.setBackgroundResource(R.drawable.mark_icon_video);
			break;

		case 7:// 活动
			textgentie.setText(news.getComments()
					+ activity.getString(R.string.ActionApp));
			gentie_mark.setBackgroundResource(R.drawable.mark_icon_activity);
			break;

		case 8:// 投票
			textgentie.setText(news.getComments()
					+ activity.getString(R.string.TouPiaoApp));
			gentie_mark.setBackgroundResource(R.drawable.mark_icon_vote);
			break;

		case 9:// 调查
			textgentie.setText(news.getComments()
					+ activity.getString(R.string.SurveyApp));
			gentie_mark.setBackgroundResource(R.drawable.mark_icon_survey);
			break;

		case 10:// 专题
			textgentie.setText(news.getComments()
					+ activity.getString(R.string.newsSpTopic));
			gentie_mark.setBackgroundResource(R.drawable.mark_icon_special);
			break;
		}
	}
}
