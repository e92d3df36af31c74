/*
 * Shows the comments of one topic, whose id comes from the launching intent, and lets the user
 * post, reply to, "顶" or report them. Each network call runs on a worker thread, which posts a
 * numeric code to the handler so that view changes happen on the main thread. The first load
 * replaces commentList and message 1 binds it to a new adapter. Pull-down, pull-up, posting and
 * the popup menu then reload or extend the list through that adapter. followCommentId and
 * isAnonymous are shared between the reply menu item, which sets them, and the send button, which
 * reads them and resets followCommentId after a successful post.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.CommentsListAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.Comment;
import com.drabetro.model.CommentReportBack;
import com.drabetro.model.SplashData;
import com.drabetro.model.User;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.PopMenu;
import com.drabetro.view.PullToRefreshView;
import com.drabetro.view.PullToRefreshView.OnFooterRefreshListener;
import com.drabetro.view.PullToRefreshView.OnHeaderRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻评论列表,刷新评论列表
 */
public class DrabeTroComment extends DrabeTroAbscractActivity implements OnClickListener,
		OnHeaderRefreshListener, OnFooterRefreshListener {

	private Activity activity;
	/**
	 * Topic whose comments are shown, read from the "topicid" intent extra. 0 means none was
	 * given, and onCreate then sends message 13 instead of loading.
	 */
	private int topicid;
	//下拉刷新组件
	private PullToRefreshView mPullToRefreshView;
	//评论列表
	private ListView comments_listview;
	private CommentsListAdapter commentsListAdapter;
	//评论列表数据
	List<DrabetroItem> commentList;
	// 被回复的评论id，默认0表示不是回复
	private int followCommentId = 0;
	// 是否匿名的标示, 是否匿名显示
	int isAnonymous = 0;
	//进度条
	private ProgressBar progressBar;
	//网络出错图片按钮
	private ImageView reloading_image;
	//空白图片按钮
	private ImageButton comment_blank_imageBtn;
	//输入框和发表评论按钮
	private EditText input_comment_edit;
	private ImageButton send_comment_imagebutton;
	/**
	 * Holds the same EditText as input_comment_edit, stored by setEditText in onCreate. The reply
	 * menu item reaches it through getEditText.
	 */
	private EditText editText;
	/**
	 * One Toast made in onCreate and reused for every notice: each case calls setText and then
	 * show on it instead of creating a new one.
	 */
	Toast toast;

	//长按弹出菜单
	PopMenu popMenu;
	/**
	 * Message codes: 0 redraws after a refresh, 1 binds the first load, 2 and 13 show the reload
	 * image, 5 and 6 end a post, 7, 8 and 11 end a "顶", 9, 10 and 12 end a report. Cases 0, 5, 8,
	 * 10 and 11 use commentsListAdapter, which onCreate makes and case 1 makes anew.
	 */
	private Handler handler = new Handler() {
		// The handler is created with the activity on the main thread, so it runs there. Worker
		// threads pass it codes through Tool.SendMessage rather than touching views themselves.
		public void handleMessage(Message msg) {
			String commentBack;
			switch (msg.what) {
			case 0:
				// HoldToRefresh and releaseToRefresh bracket every redraw of the list and of the
				// blank button.
				mPullToRefreshView.HoldToRefresh();
				commentsListAdapter.notifyDataSetChanged();
				showBlankBtn();
				mPullToRefreshView.releaseToRefresh();
				break;

			case 1:
				reloading_image.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				// RequestCommentsTask assigns a new list object to commentList, while the adapter
				// from onCreate was given the old one. A fresh adapter is therefore built here on
				// the current list.
				commentsListAdapter = new CommentsListAdapter(activity,activity,commentList,topicid);
				mPullToRefreshView.HoldToRefresh();
				comments_listview.setAdapter(commentsListAdapter);
				showBlankBtn();
				commentsListAdapter.notifyDataSetChanged();
				mPullToRefreshView.releaseToRefresh();
				break;

			case 2:
				// Reached when there is no connection or the first load throws. Tapping the reload
				// image then calls requestCommentDetail again.
				reloading_image.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				comment_blank_imageBtn.setVisibility(View.GONE);
				toast.setText(R.string.net_isnot_response);
				toast.show();
				break;
				
			// Cases 3 and 4 show the same notice; only 4 is sent from this class, when the input
			// is empty.
			case 3:
				toast.setText(R.string.CommentContentNotNull);
				toast.show();
				break;

			case 4:
				toast.setText(R.string.CommentContentNotNull);
				toast.show();
				break;
				
			case 5:
				// After a successful post the keyboard is hidden and the input cleared, so the
				// next comment starts empty.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input_comment_edit.getWindowToken(),0);
				input_comment_edit.setText("");
				mPullToRefreshView.HoldToRefresh();
				commentsListAdapter.notifyDataSetChanged();
				showBlankBtn();
				mPullToRefreshView.releaseToRefresh();
				toast.setText(R.string.CommentSuccess);
				toast.show();
				progressBar.setVisibility(View.GONE);
				break;
				
			case 6:
				// A message stored in DrabeTro's shared comment-back text is shown instead of the
				// generic failure string. It is then cleared so a later failure does not repeat
				// it; cases 8 and 9 follow the same rule.
				commentBack = DrabeTro.getCommentBack();
				if (Tool.isStringDataNull(commentBack)) {
					toast.setText(R.string.CommentFaliure);
				}else {
					toast.setText(commentBack);
					DrabeTro.setCommentBack("");
				}
				toast.show();
				progressBar.setVisibility(View.GONE);
				send_comment_imagebutton.setClickable(true);
				break;
			case 7:
				toast.setText(R.string.SurportSuccess);
				toast.show();
				// After a successful "顶" the list is reloaded from the first page. onHeaderRefresh
				// starts that reload one second later on a worker thread.
				onHeaderRefresh(mPullToRefreshView);
				break;
			case 8:
				commentBack = DrabeTro.getCommentBack();
				if (Tool.isStringDataNull(commentBack)) {
					toast.setText(R.string.SurportFailure);
				}else {
					toast.setText(commentBack);
					DrabeTro.setCommentBack("");
				}
				toast.show();
				mPullToRefreshView.HoldToRefresh();
				commentsListAdapter.notifyDataSetChanged();
				showBlankBtn();
				mPullToRefreshView.releaseToRefresh();
				break;
			case 9://举报
				commentBack = DrabeTro.getCommentBack();
				if (Tool.isStringDataNull(commentBack)) {
					toast.setText(R.string.ReportJUFailure);
				}else {
					toast.setText(commentBack);
					DrabeTro.setCommentBack("");
				}
				toast.show();
				break;
			case 10:
				toast.setText(R.string.ReportJUSuccess);
				toast.show();
				mPullToRefreshView.HoldToRefresh();
				commentsListAdapter.notifyDataSetChanged();
				showBlankBtn();
				mPullToRefreshView.releaseToRefresh();
				break;
				
			case 11:
				toast.setText(R.string.HadSurportFailure);
				toast.show();
				mPullToRefreshView.HoldToRefresh();
				commentsListAdapter.notifyDataSetChanged();
				showBlankBtn();
				mPullToRefreshView.releaseToRefresh();
				break;
				
			case 12:
				toast.setText(R.string.HadReportJUFailure);
				toast.show();
				break;
			
			case 13://传递过来的数据为空
				reloading_image.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				comment_blank_imageBtn.setVisibility(View.GONE);
				// Unlike case 2, this explains the problem in a dialog rather than a toast.
				Tool.showSureDialog(activity, getString(R.string.WenXinTip), activity.getString(R.string.wrong_data_null));
				break;
			case 14://网络不给力
				toast.setText(R.string.net_isnot_response);
				toast.show();
				break;
			case 15:
				// Sent when the blank button is tapped while online, after focus has moved to the
				// input.
				toast.setText("请填写内容之后发表");
				toast.show();
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android needs requestWindowFeature before any content view is set, so it runs ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		activity = this;
		// The metrics are used only for the popup width. For example, a 1080 px wide screen gives
		// 1080*2/3 = 720 px.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Registered here and removed again in onDestroy.
		CloseMe.add(this);
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);//用于显示提示信息
		commentList = new ArrayList<DrabetroItem>();
		popMenu = new PopMenu(activity, dm.widthPixels*2/3);
		// The order of these labels fixes positions 0, 1 and 2 in popmenuItemClickListener.
		popMenu.addItems(new String[] { "顶", "回复", "举报" });
		popMenu.setOnItemClickListener(popmenuItemClickListener);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_up);
		reloading_image = (ImageView) findViewById(R.id.reloading_image);
		reloading_image.setOnClickListener(this);
		comment_blank_imageBtn = (ImageButton) findViewById(R.id.comment_blank_imageBtn);
		comment_blank_imageBtn.setOnClickListener(this);

		input_comment_edit = (EditText) findViewById(R.id.input_comment_edit);
		send_comment_imagebutton = (ImageButton) findViewById(R.id.send_comment_imagebutton);

		input_comment_edit.setOnClickListener(this);
		setEditText(input_comment_edit);
		send_comment_imagebutton.setOnClickListener(this);

		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		comments_listview = (ListView) findViewById(R.id.news_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.releaseToRefresh();
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		title_tv.setText(getString(R.string.CommentsList));

		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		// Only the cancel button is used in the title bar; it hides the keyboard and finishes.
		send_btn.setVisibility(View.GONE);
		cancel_btn.setOnClickListener(this);
		topicid = getIntent().getIntExtra("topicid", 0);
		// A post before the first load has listed the comments refreshes through this one.
		commentsListAdapter = new CommentsListAdapter(activity, activity, commentList, topicid);
		if (topicid != 0) {
			requestCommentDetail();
		}else {
			Tool.SendMessage(handler, 13);
		}
		comments_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes commentList directly. The tapped comment is stored on
				// popMenu, where popmenuItemClickListener reads it back.
				Comment comment = (Comment) commentList.get(position);
				popMenu.setComment(comment);
				popMenu.showAsDropDown(view);
			}
		});

	}

	/**
	 * Asks for page 1 with an empty time string. An outer thread only starts the
	 * RequestCommentsTask thread, so the main thread never waits. Without a connection, message 2
	 * is sent at once.
	 */
	private void requestCommentDetail() {
		if (Tool.isInternet(activity)) {
			new Thread(new Runnable() {
				public void run() {
					RequestCommentsTask requestTask = new RequestCommentsTask(
							topicid, 1, "");
					requestTask.start();
				}
			}).start();
		}else {
			Tool.SendMessage(handler, 2);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_comments;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.cancel_btn:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(input_comment_edit.getWindowToken(),0);
			activity.finish();
			break;
			
		case R.id.reloading_image:
			// Hides the error image and shows the progress bar while the first load is retried.
			reloading_image.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			requestCommentDetail();
			break;
			
		case R.id.comment_blank_imageBtn:
			// Offline, the blank button only shows the network notice. Online, it moves focus to
			// the input and prompts for text.
			if (!Tool.isInternet(activity)) {
				Tool.SendMessage(handler, 2);
				break;
			}
			input_comment_edit.requestFocus();
			Tool.SendMessage(handler, 15);
			break;
			
			//打开登录界面或者发表评论操作
		case R.id.send_comment_imagebutton:
			SplashData splashData = Tool.fetchSplashData(activity);
			// When login is required (getIsCommentLogin() == 1) and no userauth is stored, nothing
			// is posted. The login screen opens with this activity's own intent, which still
			// carries topicid. When login is not required, isAnonymous returns to 0; otherwise it
			// keeps any value a reply set.
			if (splashData.getIsCommentLogin() == 1) {
				String userauth = Tool.fetchUserInfo(activity).getUserauth();
				if (Tool.isStringDataNull(userauth)) {
					Intent intent = getIntent();
					intent.setClass(activity, DrabeTroLoginActivity.class);
					intent.putExtra("isRegistActivity", 0);
					activity.startActivity(intent);
					break;
				}
			} else {
				isAnonymous = 0; 
			}
			// The text is read on the main thread and captured as final for the worker.
			final String content = input_comment_edit.getText().toString();
			if (Tool.isStringDataNull(content)) {
				Tool.SendMessage(handler, 4);
				input_comment_edit.requestFocus();
				break;
			}
			// The progress bar stays visible until case 5 or case 6 hides it.
			progressBar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				public void run() {
					try {
						final boolean isCommentSuccess = DrabeTro.getApi()
								.requestToComment(
										activity,
										topicid,
										Tool.fetchUserInfo(activity)
												.getUserauth(),
										followCommentId, content,
										isAnonymous);
						if (isCommentSuccess) {
							// Resetting to 0 makes the next post a new comment rather than another
							// reply to the same one.
							followCommentId = 0;
							// The first page replaces the list on the main thread, before message 5.
							Tool.fillList(handler, commentsListAdapter, commentList,
									commentsListAdapter.refreshHeader(null), true);
							Tool.SendMessage(handler, 5);
						} else {
							Tool.SendMessage(handler, 6);
						}
					} catch (ApiException e) {
						// An ApiException is reported the same way as a post the server refused.
						Tool.SendMessage(handler, 6);
					}

				}
			}).start();
			break;
			
		default:
			break;
		}
	}

	// 添加上拉加载
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The view calls this when pulled up. The load starts after 1000 ms, and only if
		// onFooterRefreshComplete returns true. A null or empty page sends no message, so nothing
		// is redrawn, and an ApiException is only printed.
		this.mPullToRefreshView.postDelayed(new Runnable() {
			public void run() { // 执行上拉加载动作
				if (mPullToRefreshView.onFooterRefreshComplete()) {
					new Thread() {
						public void run() {
							try {
								List<DrabetroItem> footRefreshList = commentsListAdapter
										.refreshFooter(null);
								if (!Tool.isObjectDataNull(footRefreshList)) {
									if (footRefreshList.size() > 0) {
										// Passes false here, where the pull-down and post paths
										// pass true.
										Tool.fillList(handler, commentsListAdapter, commentList, footRefreshList, false);
										Tool.SendMessage(handler, 0);
									}
								}
							} catch (ApiException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		}, 1000);

	}

	// 添加下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Message 0 is sent even when offline or when the page is null, so the pull view is
		// released either way. Only an ApiException skips it, after printing the trace.
		this.mPullToRefreshView.postDelayed(new Runnable() {
			public void run() { // 执行下拉刷新动作
				if (mPullToRefreshView.onHeaderRefreshComplete()) {
					new Thread() {
						public void run() {
							try {
								if (Tool.isInternet(activity)) {
									List<DrabetroItem> headRefreshList = commentsListAdapter.refreshHeader(null);
									if (!Tool.isObjectDataNull(headRefreshList)) {
										Tool.fillList(handler, commentsListAdapter, commentList, headRefreshList, true);
									}
								}
								Tool.SendMessage(handler, 0);
							} catch (ApiException e) {
								e.printStackTrace();
							}
						}
					}.start();

				}
			}
		}, 1000);

	}
	
	/**
	 * The blank button appears only when commentList is empty, and tapping it leads to the input.
	 */
	private void showBlankBtn() {
		if (commentList.size() > 0) {
			comment_blank_imageBtn.setVisibility(View.GONE);
		}else {
			comment_blank_imageBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches one page of comments and replaces the activity's commentList with the result before
	 * sending message 1. Any exception, not just ApiException, sends message 2. Its topicid field
	 * hides the activity's field of the same name.
	 */
	public class RequestCommentsTask extends Thread {
		int topicid;
		int page;
		String time;

		/**
		 * Leaves topicid and page at 0 and time at null.
		 */
		public RequestCommentsTask() {
			super();
		}

		public RequestCommentsTask(int topicid, int page, String time) {
			super();
			this.topicid = topicid;
			this.page = page;
			this.time = time;
		}

		public void run() {
			try {
				commentList = DrabeTro.getApi().requestCommentsList(activity,topicid, page,time);
				Tool.SendMessage(handler, 1);
			} catch (Exception e) {
				Tool.SendMessage(handler, 2);
			}
		}
	}

	public EditText getEditText() {
		return editText;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause to the Umeng analytics agent, paired with onResume below.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Undoes the CloseMe.add from onCreate.
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
	//长按弹出菜单按钮的点击事件
		OnItemClickListener popmenuItemClickListener= new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The comment set by the row tap and the stored user are read once and captured
				// for the worker threads.
				final Comment comment = popMenu.getComment();
				final User user = Tool.fetchUserInfo(activity);
				switch (position) {
				case 0://顶
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								CommentReportBack commentReportBack = DrabeTro
										.getApi().requestSurportComment(
												activity, comment.getCommentid(),
												user.getUserauth());
								// A null result sends 8, state true sends 7 and state false sends
								// 11. An ApiException is only printed, so no notice appears.
								if (Tool.isObjectDataNull(commentReportBack)) {
									Tool.SendMessage(handler, 8);
								} else {
									if (commentReportBack.isState()) {
										Tool.SendMessage(handler, 7);
									} else {
										Tool.SendMessage(handler, 11);
									}
								}

							} catch (ApiException e) {
								e.printStackTrace();
							}
						}
					}).start();
					break;

				case 1:// 回复
					getEditText().requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
					// These values stay set for the next send. followCommentId returns to 0 only
					// after a successful post.
					followCommentId = popMenu.getComment().getCommentid();
					isAnonymous = popMenu.getComment().getAnonymous(); // 是否匿名显示
					break;

				case 2://举报
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								CommentReportBack commentReportBack = DrabeTro.getApi()
										.requestReportComment(
 												activity, comment.getCommentid(),
 												user.getUserauth());
								// A null result and an ApiException both send 9. State true sends
								// 10 and state false sends 12.
								if (Tool.isObjectDataNull(commentReportBack)) {
									Tool.SendMessage(handler, 9);
								}else if(commentReportBack.isState()){
									Tool.SendMessage(handler, 10);//举报成功，刷新列表
								}else {
									Tool.SendMessage(handler, 12);
								}
							} catch (ApiException e) {
								Tool.SendMessage(handler, 9);
							}
						}
					}).start();
					break;
					
				default:
					break;
				}
				// The menu closes after every choice, including unknown positions.
				popMenu.dismiss();
			}
		};
}
