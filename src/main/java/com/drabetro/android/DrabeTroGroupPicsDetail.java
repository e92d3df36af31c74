/*
 * Shows one picture group, chosen by a content id, in a full-screen pager with its title, a
 * position counter and each picture's note, plus a toolbar for favouriting, commenting and
 * sharing. onCreate reads the id and the offline flag from the launching intent and records the
 * item as read in NewsDealDBHelper. It then loads a GroupPicItem either from an offline JSON file
 * on the main thread or from the API on a RequestNewsContentTask thread. Both paths fill the
 * groupPicItem and groupPicSingles fields before sending message 1, and handler builds the
 * ImagePagerAdapter from them. The page and gallery listeners read the same fields by position.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.db.FavDBHelper;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.db.OfflineDBHelper;
import com.drabetro.exception.DataInvalidException;
import com.drabetro.model.Favdata;
import com.drabetro.model.GroupPicItem;
import com.drabetro.model.GroupPicSingle;
import com.drabetro.model.NewsDealInfo;
import com.drabetro.model.OfflineDataInfo;
import com.drabetro.model.SplashData;
import com.drabetro.photoview.PhotoView;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.TimeUtil;
import com.drabetro.tool.Tool;
import com.drabetro.view.BadgeView;
import com.drabetro.view.MyGallery;
import com.drabetro.view.PictureChildViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @discribe：组图的详细
 */
public class DrabeTroGroupPicsDetail extends FragmentActivity implements
		OnClickListener, OnTouchListener {

	/**
	 * Its background switches between the pressed and normal favourite drawables to show whether
	 * contentid is stored in the favourites table.
	 */
	private ImageView tool_favorite_imgBtn;
	private Activity activity;
	private BadgeView badgeText; // 评论数角标
	private TextView titletv,number,description;
	private MyGallery gallery;
	/**
	 * Has no adapter until handler processes message 1, so it stays empty when loading fails.
	 */
	private PictureChildViewPager pictureChildViewPager;
	/**
	 * Filled from groupPicItem.getImages() by whichever load path runs; the listeners, the adapter
	 * and imagClick index it by page position.
	 */
	List<GroupPicSingle> groupPicSingles;
	/**
	 * Static, and overwritten by every onCreate with the default display's width and height.
	 */
	public static int screenWidth, screenHeight;
	private LayoutInflater inflater;
	Toast toast;
	private PopupWindow pop;
	private ImageView tool_free_imgBtn;
    private View layout;
    /**
     * The shared ImageLoader instance that the pager adapter uses together with options.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    DisplayImageOptions options;
	/**
	 * 是否离线
	 */
	boolean offline = false;
	/**
	 * Zero means no id was passed; onCreate then skips the database work and loading and sends
	 * message 2, and the favourite and comment buttons refuse to act.
	 */
	private int contentid = 0;
	/**
	 * Stays null until a load succeeds; message 1, the page listeners and the share text all read
	 * it.
	 */
	GroupPicItem groupPicItem = null;
	
	/**
	 * Static, and replaced on each onCreate by a reduced copy of the loading drawable.
	 */
	public static Bitmap viewpageBit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so these calls come before the
		// layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupitem_detail);
		
		// Empty URIs and failed loads show weibo_default_pic, images are cached on disk, RGB_565
		// uses two bytes per pixel, and each image fades in over 50 ms.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.weibo_default_pic)
		.showImageOnFail(R.drawable.weibo_default_pic)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(50))
		.build();
		//将小图保留下来
        InputStream loading = getResources().openRawResource(R.drawable.loading);
        // The raw stream is closed once it is decoded; a close failure is only printed.
        Bitmap bit = BitmapFactory.decodeStream(loading);
        try {
            loading.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
		viewpageBit = ImageUtil.outputSmallScaleBitmap(bit);
		CloseMe.add(this);
        activity = this;
        toast = Toast.makeText(activity, "",
				Toast.LENGTH_SHORT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A missing extra leaves the field at its default, so contentid stays 0 and offline stays
		// false.
		if (getIntent().getIntExtra("contentid", 0) != 0)
			contentid = getIntent().getIntExtra("contentid", 0);
		if (getIntent().getBooleanExtra("offlilne", false))
			offline = getIntent().getBooleanExtra("offlilne", false);
		titletv = (TextView) findViewById(R.id.image_title);
		number = (TextView) findViewById(R.id.image_number);
		description = (TextView) findViewById(R.id.image_note);
		pictureChildViewPager = (PictureChildViewPager) findViewById(R.id.guidePages);
		// Keeps the text views in step with the pager; the counter is 1-based, so position 2 of a
		// five-image group shows "3/5".
		pictureChildViewPager.setOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				
				GroupPicSingle groupSingle =groupPicSingles.get(position);
				titletv.setText(groupPicItem.getTitle());
				number.setText(((position+1)+"")+"/"+groupPicItem.getImages().size());
				description.setText(groupSingle.getNote());
				
			}
			
		});
		// handler is an instance field initialised during construction, so it already exists here;
		// after 300 ms the pager is moved to its first page.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				pictureChildViewPager.setCurrentItem(0);
			}
		}, 300);
		// Returns false for every event, so the pager still handles all touches itself.
		pictureChildViewPager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch(arg1.getAction())
				{
				case MotionEvent.ACTION_MOVE:
					
					break;
					default:
						
				}
				return false;
			}
		});
		gallery = (MyGallery) findViewById(R.id.grouppic_content_gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		// Reuses the launching intent, so its extras (contentid and the offline flag) go along
		// with the added "url" to DrabeTroSingleImageShow.
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = getIntent();
				intent.setClass(activity, DrabeTroSingleImageShow.class);
				intent.putExtra("url", groupPicSingles.get(position).getImage());
				activity.startActivity(intent); 
			}
		});
		// Updates the title, the counter and the note the same way as the pager's page listener.
		gallery.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				GroupPicSingle groupSingle =groupPicSingles.get(position);
				titletv.setText(groupPicItem.getTitle());
				number.setText(((position+1)+"")+"/"+groupPicItem.getImages().size());
				description.setText(groupSingle.getNote());
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		// 联网评论对话框
		ImageView tool_comment_imgBtn = (ImageView) findViewById(R.id.tool_comment_imgBtn);
		tool_comment_imgBtn.setOnClickListener(this);
		// 返回
		ImageView tool_back_imgBtn = (ImageView) findViewById(R.id.tool_back_imgBtn);
		tool_back_imgBtn.setOnClickListener(this);
		// 评论数
		ImageView tool_comment_imgBtn_layout = (ImageView) findViewById(R.id.tool_comment_imgBtn_layout);
		// The badge is attached to the comment image and stays hidden until message 1 reports a
		// comment count above zero.
		badgeText = new BadgeView(activity, tool_comment_imgBtn_layout);
		badgeText.setText("0");
		badgeText.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badgeText.setTextSize(12);
		badgeText.hide();
		// 收藏按钮
		tool_favorite_imgBtn = (ImageView) findViewById(R.id.tool_favorite_imgBtn);
		tool_favorite_imgBtn.setOnClickListener(this);
		// 自由按钮
		tool_free_imgBtn = (ImageView) findViewById(R.id.tool_free_imgBtn);
		tool_free_imgBtn.setOnClickListener(this);
		// 加载布局底部的分享窗口
		inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.share_pop_layout, null);
		// The share popup spans the full display width and is 350 px high; only the free button
		// opens it.
		pop = new PopupWindow(layout, dm.widthPixels, 350);
		// 分享的四个按钮
		Button share_sina_btn = (Button) layout
				.findViewById(R.id.share_sina_btn);
		Button share_qq_btn = (Button) layout.findViewById(R.id.share_qq_btn);
		Button share_sms_btn = (Button) layout.findViewById(R.id.share_sms_btn);
		Button share_email_btn = (Button) layout
				.findViewById(R.id.share_email_btn);

		share_sina_btn.setOnClickListener(this);
		share_qq_btn.setOnClickListener(this);
		share_sms_btn.setOnClickListener(this);
		share_email_btn.setOnClickListener(this);

		// Sets the initial favourite icon from the database; the helper is closed straight after
		// the check.
		FavDBHelper favDB = new FavDBHelper(activity);
		if (favDB.Exist(contentid)) {
			tool_favorite_imgBtn
					.setBackgroundResource(R.drawable.tool_favorite_press);
		} else {
			tool_favorite_imgBtn
					.setBackgroundResource(R.drawable.tool_favorite_normal);
		}
		favDB.Close();
		// For a real id, a row marked read with dealSuccess 0 is inserted only when none exists,
		// so an existing row is left unchanged.
		if (contentid != 0) {
			NewsDealInfo newsDealInfo = new NewsDealInfo();
			newsDealInfo.setContentid(contentid);
			newsDealInfo.setDealSuccess(0);
			newsDealInfo.setIsRead(1);
			NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(activity);
			if (!newsDealDBHelper.Exist(contentid))// 先查询是不是已经在库中，如果有，我们将不做任何事情
			{
				newsDealDBHelper.SynchronyData2DB(newsDealInfo);
			}
			newsDealDBHelper.Close();
			// 如果是离线方式阅读，从离线表中读取数据
			if (offline) {
				// The offline data is read on the main thread. A JSON or data error shows the
				// wrong-data toast (message 2), and the pager keeps no adapter.
				try {
					OfflineDBHelper offlineDBHelper = new OfflineDBHelper(this);
					OfflineDataInfo offlineData = offlineDBHelper.GetFavEntity(contentid);
					offlineDBHelper.Close();
					String jsonData = Tool.readText(offlineData
							.getContentFilePath());
					JSONObject jsonObject = new JSONObject(jsonData);

					groupPicItem = new GroupPicItem(
							jsonObject.getJSONObject("data"),
							offlineData.getImagePath());
					// Both shared fields are set before message 1 is sent, because its handling
					// and the listeners dereference them.
					groupPicSingles = groupPicItem.getImages();
					Tool.SendMessage(handler, 1);
				} catch (JSONException e) {
					Tool.SendMessage(handler, 2);
				} catch (DataInvalidException e) {
					Tool.SendMessage(handler, 2);
				}
			}
			else
				runQuest(contentid);
		}
		else
		{
			// Without a content id nothing is loaded and the wrong-data toast is shown.
			Tool.SendMessage(handler, 2);
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views. Message 1 attaches the adapter and sets the
	 * badge (12 comments shows "12"); message 2 shows the wrong-data toast and message 4 the
	 * network toast.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ImagePagerAdapter mAdapter = new ImagePagerAdapter(groupPicSingles);
				pictureChildViewPager.setAdapter(mAdapter);
				if (groupPicItem.getComments() > 0) {
					badgeText.setText(groupPicItem.getComments() + "");
					badgeText.show();
				} else
					badgeText.hide();
				break;
				case 2:
					toast.setText(R.string.wrong_data_null);
					toast.show();
					break;
			case 4:
				toast.setText(R.string.net_isnot_response);
				toast.show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = getIntent();
		String defaultContent = "";
		// When groupPicItem is still null, reading its title throws, and the fallback keeps only
		// "@", the app name and "#".
		try {
			defaultContent = "@" + getString(R.string.app_name) + "#"
					+ groupPicItem.getTitle() + "#" + groupPicItem.getShareurl();
		} catch (Exception e) {
			defaultContent = "@" + getString(R.string.app_name) + "#";
		}
		switch (v.getId()) {
		// Every branch except the share buttons dismisses an open popup before acting.
		case R.id.tool_back_imgBtn:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			finish();
			break;
		case R.id.tool_favorite_imgBtn:

			if (pop.isShowing()) {
				pop.dismiss();
			}
			
			// Toggles the favourite: an existing row is deleted and the icon reset, otherwise a
			// row is inserted and the icon pressed.
			if (contentid != 0 && !Tool.isObjectDataNull(groupPicItem)) {
				Favdata favdata = new Favdata();
				favdata.setContentId(contentid);
				favdata.setModelid(2);
				favdata.setComments(groupPicItem.getComments());
				favdata.setDescription(groupPicItem.getDescription());
				favdata.setThumb(groupPicItem.getThumb());
				favdata.setLocalImagePath(groupPicItem.getLocalImagePath());
				favdata.setTitle(groupPicItem.getTitle());
				// The time is stored from the current epoch seconds; if the conversion throws, the
				// time is simply left unset.
				try {
					favdata.setTime(TimeUtil.GetServiceTime(String
							.valueOf(System.currentTimeMillis() / 1000)));
				} catch (Exception e) {

				}
				FavDBHelper favDB = new FavDBHelper(activity);
				if (favDB.Exist(contentid)) {
					if (favDB.Delete(contentid)) {
						toast.setText(R.string.UnFav);
						tool_favorite_imgBtn
								.setBackgroundResource(R.drawable.tool_favorite_normal);
					}
				} else {
					if (favDB.SynchronyData2DB(favdata)) {
						toast.setText(R.string.ToFav);
						tool_favorite_imgBtn
								.setBackgroundResource(R.drawable.tool_favorite_press);
					}
				}
				favDB.Close();
				toast.show();
			} else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}

			break;
		// Toggles the share popup, shown below the free button and shifted 20 px right.
		case R.id.tool_free_imgBtn:
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				pop.showAsDropDown(tool_free_imgBtn, 20, 0);
			}
			break;

		case R.id.tool_comment_imgBtn:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			// The comment screen opens only when the item allows comments, the splash data has
			// comments switched on and the topic id is nonzero; otherwise a notice dialog is
			// shown.
			if (contentid != 0 && !Tool.isObjectDataNull(groupPicItem)) {
				SplashData splashData = Tool.fetchSplashData(activity);
				if (groupPicItem.getAllowcomment() != 0
						&& splashData.getIsOpen() != 0
						&& groupPicItem.getTopicid() != 0) {
					intent.setClass(activity, DrabeTroComment.class);
					intent.putExtra("topicid", groupPicItem.getTopicid());
					activity.startActivity(intent);
				} else {
					Tool.showSureDialog(activity,
							getString(R.string.WenXinTip),
							activity.getString(R.string.CantComment));
				}
			} else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}

			break;

		case R.id.share_sina_btn:
			// Passes the reused launching intent on to DrabeTroShare with the share target and the
			// prepared default text.
			intent.setClass(activity, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "sina");
			intent.putExtra("defaultContent", defaultContent);
			activity.startActivity(intent);
			pop.dismiss();
			break;
		case R.id.share_qq_btn:
			intent.setClass(activity, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "qq");
			intent.putExtra("defaultContent", defaultContent);
			activity.startActivity(intent);
			pop.dismiss();
			break;
		case R.id.share_sms_btn:// 短信分享
			pop.dismiss();
			// startActivity throws when no app handles the smsto intent; the exception is caught
			// and a "function can't be used" toast is shown instead.
			try {
				Uri smsToUri = Uri.parse("smsto:");
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				smsIntent.putExtra("sms_body", defaultContent);
				activity.startActivity(smsIntent);
			} catch (Exception e) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		case R.id.share_email_btn:// 邮件分享
			// The message/rfc822 type limits the chooser to apps that can send mail, with the
			// share text as the body.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			String tos[] = { "share@mail.example" };
			String ccs[] = { "share@mail.example" };
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
			emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccs);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					defaultContent);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					activity.getString(R.string.ShareArticalLink));
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent,
					activity.getString(R.string.Send)));
			pop.dismiss();
			break;
		}
	}

	/**
	 * Starts the worker thread only when Tool.isInternet reports a connection; otherwise sends
	 * message 4, the same toast as a failed request.
	 */
	public void runQuest(int contentId) {
		if (Tool.isInternet(activity)) {
			RequestNewsContentTask task = new RequestNewsContentTask(contentId);
			task.start();
		} else {
			Tool.SendMessage(handler, 4);
		}
	}

	/**
	 * 网络请求类
	 */
	public class RequestNewsContentTask extends Thread {
		/**
		 * Holds the id given to the constructor.
		 */
		int contentId;

		public RequestNewsContentTask(int contentId) {
			this.contentId = contentId;
		}

		/**
		 * Runs off the main thread and requests by the activity's contentid field. It writes both
		 * shared fields, then sends message 1; any exception, including a null result, sends
		 * message 4.
		 */
		public void run() {
			try {
				groupPicItem = DrabeTro.getApi().requestGroupPicsContent(
						contentid);
				groupPicSingles = groupPicItem.getImages();
				Tool.SendMessage(handler, 1);
			} catch (Exception e) {
				Tool.SendMessage(handler, 4);
			}
		}

	};
	
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); //统计时长 
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this); //统计时长 
		super.onResume();
		
	}

	/**
	 * Pinch state: beforeLenght is the finger distance at the last applied step, and currentScale
	 * is the accumulated scale factor.
	 */
	float beforeLenght = 0.0f;
	float afterLenght = 0.0f;
	boolean isScale = false;
	float currentScale = 1.0f;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking strips the pointer index, so a second finger going down matches
		// ACTION_POINTER_DOWN whatever its index.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			beforeLenght = spacing(event);
			// Scaling starts only when the two fingers are more than 5 px apart.
			if (beforeLenght > 5f) {
				isScale = true;
			}

			break;
		case MotionEvent.ACTION_POINTER_UP:
			isScale = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isScale) {
				afterLenght = spacing(event);
				if (afterLenght < 5f) {
					return false;
				}
				// Changes of 5 px or less are consumed without updating beforeLenght, so small
				// moves add up. For example, 200 to 285.4 px gives a gap of 85.4 and a scaleRate
				// of 0.1, so currentScale goes from 1.0 to 1.1 and the view becomes 528 by 939.
				float gapLenght = afterLenght - beforeLenght;
				if (gapLenght == 0) {
					return false;
				} else if (Math.abs(gapLenght) > 5f) {
					float scaleRate = gapLenght / 854;
					Animation myAnimation_Scale = new ScaleAnimation(currentScale,
							currentScale + scaleRate, currentScale,
							currentScale + scaleRate, Animation.RELATIVE_TO_SELF,
							0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					myAnimation_Scale.setDuration(100);
					myAnimation_Scale.setFillAfter(true);
					myAnimation_Scale.setFillEnabled(true);
					currentScale += scaleRate;
					gallery.getSelectedView().setLayoutParams(
							new android.widget.Gallery.LayoutParams(
									(int) (480 * currentScale),
									(int) (854 * currentScale)));
					beforeLenght = afterLenght;
				}
				return true;
			}
			break;
		}
		return false;
	}
	// 计算两点间的距离
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Needs at least two pointers; its callers reach it only after a second finger is down.
		return FloatMath.sqrt(x * x + y * y);
	}

	@Override
	protected void onDestroy() {
		// Undoes the CloseMe.add done in onCreate.
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}

	 /**
	  * Builds one item_pager_image layout per page, with a PhotoView loaded by imageLoader and a
	  * spinner that is visible while the image loads.
	  */
	 private class ImagePagerAdapter extends PagerAdapter {

	        private List<GroupPicSingle> groupPicSingles;
	        private LayoutInflater inflater;

	        ImagePagerAdapter(List<GroupPicSingle> groupPicSingles) {
	            this.groupPicSingles=groupPicSingles;
	            inflater = getLayoutInflater();
	        }

	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	        	 // Removes the page's view; the pager asks instantiateItem for a new one when the
	        	 // page comes back.
	        	 container.removeView((View) object);
	        }

	        @Override
	        public void finishUpdate(View container) {
	        }

	        @Override
	        public int getCount() {
	            return groupPicSingles.size();
	        }

	        @Override
	        public Object instantiateItem(ViewGroup view, int position) {
	        	// Inflated without attaching, then added at index 0 and returned as the page key.
	        	View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
	            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
	            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
	            final GroupPicSingle groupPicSingle =groupPicSingles.get(position);
	            // Fills the text views when the first page is built, not only when the selection
	            // changes.
	            if(position == 0)
	            {
	            titletv.setText(groupPicItem.getTitle());
				number.setText(("1")+"/"+groupPicItem.getImages().size());
				description.setText(groupPicSingle.getNote());
	            }
	            imageLoader.displayImage(groupPicSingle.getImage(), imageView, options, new SimpleImageLoadingListener() {
	                @Override
	                public void onLoadingStarted(String imageUri, View view) {
	                    spinner.setVisibility(View.VISIBLE);
	                }
	                @Override
	                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	                	// Turns the failure type into a short message; any type not listed leaves
	                	// message null before the toast.
	                	String message = null;
	                    switch (failReason.getType()) {
	                        case IO_ERROR:
	                            message = "Input/Output error";
	                            break;
	                        case DECODING_ERROR:
	                            message = "Image can't be decoded";
	                            break;
	                        case NETWORK_DENIED:
	                            message = "Downloads are denied";
	                            break;
	                        case OUT_OF_MEMORY:
	                            message = "Out Of Memory error";
	                            break;
	                        case UNKNOWN:
	                            message = "Unknown error";
	                            break;
	                    }
	                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	                    spinner.setVisibility(View.GONE);
	                }
	                @Override
	                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                    spinner.setVisibility(View.GONE);
	                }
	            });
	            view.addView(imageLayout, 0);
	            return imageLayout;
	        }

	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	            // Matches because instantiateItem returns the inflated layout itself as the page
	            // key.
	            return view.equals(object);
	        }

	        @Override
	        public void restoreState(Parcelable state, ClassLoader loader) {
	        }

	        @Override
	        public Parcelable saveState() {
	            // Nothing is saved, and restoreState ignores what it gets.
	            return null;
	        }

	        @Override
	        public void startUpdate(View container) {
	        }
	    }
	 


	/**
	 * Opens the same single-image screen as a gallery tap, reusing the launching intent.
	 */
	public void imagClick(int position) {
		Intent intent = getIntent();
		intent.setClass(activity, DrabeTroSingleImageShow.class);
		intent.putExtra("url", groupPicSingles.get(position).getImage());
		activity.startActivity(intent); 
	}

	/**
	 * 加载图片
	 */
	public void loadBitmap(int position, ImageView imageView) {
			// Expects the ImageView to carry its ProgressBar as a tag under pic_loading_tag. An
			// existing local file is shown directly, otherwise LoadImage is used; any exception is
			// swallowed.
			imageView.setScaleType(ScaleType.FIT_CENTER);
			ProgressBar p = (ProgressBar) imageView
					.getTag(R.string.pic_loading_tag);
			GroupPicSingle groupPicSingle = groupPicSingles
					.get(position);
			try {
				File file = new File(groupPicSingle.getLocalImagePath());
				if (file.exists()) {
					imageView.setImageBitmap(ImageUtil.outputScaleBitmapByFile(file.getAbsolutePath(), activity));
					p.setVisibility(View.GONE);
				} else {
					LoadImage(imageView, groupPicSingle);
				}
			} catch (Exception e) {

			}
	}

	/**
	 * 从网络或本地文件加载单张图片
	 */
	public void LoadImage(ImageView imageView, GroupPicSingle groupPicSingle) {
		// A URL containing "http" is downloaded only when online; otherwise the image string is
		// treated as a file path, and nothing is shown when that file is missing.
		if (groupPicSingle.getImage().contains("http")
				&& Tool.isInternet(activity)) {
			DownLoadUtil.addGroupSingleHeader(activity, groupPicSingle,
					imageView, activity);
		} else {
			File file = new File(groupPicSingle.getImage());
			if (file.exists()) {
				imageView.setImageBitmap(ImageUtil.compressPicToBitmap(file));
			}
		}
	}
}
