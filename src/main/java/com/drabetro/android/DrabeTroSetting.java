/*
 * A settings screen that swaps between a login/register row and the signed-in user's header, and
 * shows the cache size, a push toggle and an offline-download row. Worker threads measure the
 * cache, fetch or upload the avatar and clear caches, then post numbered messages to `handler`,
 * which updates the views on the main thread. `onResume` redraws from the stored user and push
 * flag; it is also called directly after an upload succeeds and after logout. Avatar changes go
 * from the choice dialog (`Image`) to `startActivityForResult`, then to `onActivityResult`, then
 * to `uploadHeadPic`. Download progress comes from `DownloadService`'s static flags and from
 * broadcasts caught by `MyReceiver`.
 */
package com.drabetro.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drabetro.exception.ApiException;
import com.drabetro.exception.UpdateException;
import com.drabetro.exception.VerifyErrorException;
import com.drabetro.model.ImageInfo;
import com.drabetro.model.User;
import com.drabetro.rmlt.R;
import com.drabetro.service.rmlt.DownloadService;
import com.drabetro.service.rmlt.PushService;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as the one click listener for every clickable view wired in initView; onClick dispatches
 * on the view id.
 */
public class DrabeTroSetting extends DrabeTroAbscractActivity implements
		View.OnClickListener {

	private Activity activity;
	private Button cancel_btn, send_btn;// 头部两个控件
	private Button setting_login_btn, setting_register_btn;// 注册和登陆两个按钮
	private LinearLayout register_login_layout;// 注册和登陆按钮的布局 都会一起显示/隐藏

	private RelativeLayout lixianSetting_layout, lixianSetting_layout_show;

	private ToggleButton setting_push_alert, setting_offline_alert; // 两个开关按钮

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private TextView qingchu_text, lixian_text;// 清除缓存和离线阅读

	private ImageView setting_user_header;// 头像

	/**
	 * Listener for the avatar dialog. It also carries the camera output path from cameraImage to
	 * onActivityResult, so one instance must live for the whole activity.
	 */
	private Image image;// 图片

	/**
	 * Set true once a picked bitmap is shown, and false after the photo is cleared. It selects the
	 * dialog item array: camera_clear, whose third item clears the photo, or camera, which lacks
	 * it.
	 */
	private boolean hasImage = false;// 是否选择走了图片

	// 拍照/相册的请求码
	private static final int CAMERA = 0, LOCATION = 1;
	private ProgressBar progressBar;
	private MyReceiver receiver;
	private TextView textShow;
	private RelativeLayout user_header_layout;
	private TextView setting_login_name;

	private TextView column_name_show;

	private TextView title_tv;

	Toast toast;

	/**
	 * Written by the worker thread in initView and read by handler message 3, which shows it with
	 * an "M" suffix.
	 */
	float cacheSize = 0;

	User user;

	/**
	 * Filled by the avatar download thread started in onResume and read by handler message 0 on
	 * the main thread.
	 */
	ImageInfo imageInfo = null;

	/**
	 * Built during construction on the main thread, so handleMessage runs there. Codes: 0 avatar
	 * downloaded, 1 upload stored, 2 upload failed, 3 cache size ready, 5 cache cleaned; no code 4
	 * is handled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 转换头像
				Bitmap btp = ImageUtil.compressPicToBitmap(new File(
						imageInfo.getLocalPath()));
				// The downloaded avatar is forced to a fixed 80 by 80 pixels, unlike picked
				// photos, which take the header view's size.
				btp = Bitmap.createScaledBitmap(btp, 80, 80, true);
				setting_user_header.setImageBitmap(btp);
				break;
			case 1:
				Tool.ShowToast(
						activity,
						activity.getString(R.string.UpLoadHeadImageSuccess));
				// Called directly so the stored user, now holding the uploaded file's local path,
				// is re-read and the header redrawn from that file.
				onResume();
				break;
			case 2:
				Tool.ShowToast(
						activity,
						activity.getString(R.string.UpLoadHeadImagefaliure));
				break;
			case 3:
				// For example, a cacheSize of 2.5 shows as "2.5M".
				qingchu_text.setText(cacheSize + "M");
				break;
			case 5:// 清除缓存
				// Runs after cleanAllCache has finished on the worker thread. If the SD image path
				// is missing, no toast appears and the label keeps its old text.
				File file = new File(ImageUtil.getSDPath());
				if (file.exists()) {

					if (file.isDirectory()) {
						if (Tool.deleteFileDirector(file)) {
							// "0.0M" is also the sentinel that onClick compares against to decide
							// there is nothing to clear.
							qingchu_text.setText("0.0M");
							toast.setText(R.string.clearChacheSuccess);
						} else {
							toast.setText(R.string.clearChacheFail);
						}
						toast.show();
					} else {
						if (file.delete()) {
							qingchu_text.setText("0.0M");
							toast.setText(R.string.clearChacheSuccess);
						} else {
							toast.setText(R.string.clearChacheFail);
						}
						toast.show();
					}

				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with CloseMe.remove in onDestroy.
		CloseMe.add(this);
		activity = this;

		// One toast is reused so each new message replaces the text of the one on screen instead
		// of queuing another.
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);

		if (image == null) {
			image = new Image();

		}

		initView();
	}

	public void initView() {
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		send_btn = (Button) findViewById(R.id.send_btn);
		// Hidden, and onClick has no case for its id, so its listener does nothing.
		send_btn.setVisibility(View.GONE);

		lixian_text = (TextView) findViewById(R.id.lixian_text);

		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.SettingPage));

		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);

		register_login_layout = (LinearLayout) findViewById(R.id.register_login_layout);

		setting_login_name = (TextView) findViewById(R.id.setting_login_name);
		setting_login_name.setText("DRABETRO");

		qingchu_text = (TextView) findViewById(R.id.qingchu_text);
		// 计算缓存大小

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sums the floatTwo sizes of the SD image path, the app's files directory and its
				// cache directory; for example, 1.2 + 0.3 + 0.5 gives 2.0, shown as "2.0M".
				cacheSize = ImageUtil.floatTwo(ImageUtil.getSDPath())
						+ ImageUtil.floatTwo(activity.getFilesDir()
								.getAbsolutePath())
						+ ImageUtil.floatTwo(activity.getCacheDir()
								.getAbsolutePath());
				Tool.SendMessage(handler, 3);
			}
		}).start();
		// This placeholder always lands first, because message 3 can only be handled after
		// initView returns on the main thread.
		qingchu_text.setText("0.0M");

		Button setting_leave_btn = (Button) findViewById(R.id.setting_leave_btn);// 退出
		setting_leave_btn.setOnClickListener(this);

		setting_login_btn = (Button) findViewById(R.id.setting_login_btn);// 登录
		setting_login_btn.setClickable(true);
		setting_login_btn.setOnClickListener(this);

		setting_register_btn = (Button) findViewById(R.id.setting_register_btn);// 注册
		setting_register_btn.setClickable(true);
		setting_register_btn.setOnClickListener(this);

		setting_user_header = (ImageView) findViewById(R.id.setting_user_header);// 头像
		setting_user_header.setOnClickListener(this);

		user_header_layout = (RelativeLayout) findViewById(R.id.user_header_layout);

		// 文字设置
		RelativeLayout textsetting_layout = (RelativeLayout) findViewById(R.id.textsetting_layout);
		textsetting_layout.setOnClickListener(this);

		// 推送是否
		RelativeLayout tuisongsetting_layout = (RelativeLayout) findViewById(R.id.tuisongsetting_layout);
		tuisongsetting_layout.setOnClickListener(this);
		// 推送开关
		setting_push_alert = (ToggleButton) findViewById(R.id.setting_push_alert);
		setting_push_alert.setOnClickListener(this);

		// 离线下载
		lixianSetting_layout = (RelativeLayout) findViewById(R.id.lixianSetting_layout);
		lixianSetting_layout_show = (RelativeLayout) findViewById(R.id.lixianSetting_layout_show);

		lixianSetting_layout.setOnClickListener(this);

		// 3G开关
		setting_offline_alert = (ToggleButton) findViewById(R.id.setting_offline_alert);
		setting_offline_alert.setOnClickListener(this);
		// 推荐CMSTOP
		RelativeLayout tuijianSetting_layout = (RelativeLayout) findViewById(R.id.tuijianSetting_layout);
		tuijianSetting_layout.setOnClickListener(this);

		// 清除缓存
		RelativeLayout qcSetting_layout = (RelativeLayout) findViewById(R.id.qcSetting_layout);
		qcSetting_layout.setOnClickListener(this);

		// 反馈
		RelativeLayout backfeedSetting_layout = (RelativeLayout) findViewById(R.id.backfeedSetting_layout);
		backfeedSetting_layout.setOnClickListener(this);

		// 关于
		RelativeLayout guanyuSetting_layout = (RelativeLayout) findViewById(R.id.guanyuSetting_layout);
		guanyuSetting_layout.setOnClickListener(this);

		// 声明
		RelativeLayout smSetting_layout = (RelativeLayout) findViewById(R.id.smSetting_layout);
		smSetting_layout.setOnClickListener(this);

		textShow = (TextView) findViewById(R.id.textShowProgress);

		column_name_show = (TextView) findViewById(R.id.column_name_show);

		progressBar = (ProgressBar) findViewById(R.id.progress);

		Button smallCancelBtn = (Button) findViewById(R.id.smallCancelBtn);
		smallCancelBtn.setOnClickListener(this);

		// Only the progress value survives from this branch; the service-flag check below decides
		// the final visibility of both rows.
		if ("yes".equals(getIntent().getStringExtra("completed"))) {
			progressBar.setProgress(100);
			lixianSetting_layout_show.setVisibility(View.GONE);
			lixianSetting_layout.setVisibility(View.VISIBLE);
		}

		if (getIntent().getBooleanExtra("isloading", false)) {
			lixianSetting_layout_show.setVisibility(View.VISIBLE);
			lixianSetting_layout.setVisibility(View.GONE);
		} else {
			lixianSetting_layout_show.setVisibility(View.GONE);
			lixianSetting_layout.setVisibility(View.VISIBLE);
		}

		// The progress row shows only while DownloadService reports it has started and has not
		// stopped; otherwise the start row shows.
		if (DownloadService.stopService || !DownloadService.isStart) {
			lixianSetting_layout_show.setVisibility(View.GONE);
			lixianSetting_layout.setVisibility(View.VISIBLE);
		} else {
			lixianSetting_layout_show.setVisibility(View.VISIBLE);
			lixianSetting_layout.setVisibility(View.GONE);
		}

		// Registered here and unregistered in onDestroy, so progress updates arrive only while
		// this screen exists.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_RECEIVER");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);

		CloseMe.remove(this);
		System.gc();

	}

	@Override
	protected void onResume() {
		// Analytics resume, paired with the pause call in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
		User user = Tool.fetchUserInfo(activity);
		// A non-zero user id counts as signed in: the login row hides and the header with the
		// user's name shows.
		if (user.getUserid() != 0 && !"".equals(user.getUserid())) {
			register_login_layout.setVisibility(View.GONE);
			setting_login_btn.setClickable(false);
			setting_register_btn.setClickable(false);
			user_header_layout.setVisibility(View.VISIBLE);
			setting_login_name.setText(user.getUserName());

			if (!Tool.isStringDataNull(user.getLocalImagePath())) {
				Bitmap btp = ImageUtil.compressPicToBitmap(new File(user
						.getLocalImagePath()));
				// A file since deleted (say, by clearing the cache) leaves the header as it is.
				if (btp != null) {
					btp = Bitmap.createScaledBitmap(btp, 80, 80, true);
					setting_user_header.setImageBitmap(btp);
				}
			} else {
				// With no local file, the avatar URL is fetched on a worker thread only when the
				// network is reachable; message 0 then decodes it.
				if (!Tool.isStringDataNull((user.getAvatar()))) {
					new Thread() {
						public void run() {
							try {
								if (Tool.isInternet(activity)) {
									try {
										imageInfo = ImageUtil
												.getImageInfoFromNet(user
														.getAvatar());

										Tool.SendMessage(handler, 0);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}

		} else {
			register_login_layout.setVisibility(View.VISIBLE);
			setting_login_btn.setClickable(true);
			setting_register_btn.setClickable(true);
			user_header_layout.setVisibility(View.GONE);
		}

		// Each resume re-applies the stored "isStarted" flag to both the toggle and the push
		// service.
		boolean started = getSharedPreferences(
				"DrabeTroService", Context.MODE_PRIVATE)
				.getBoolean("isStarted", false);
		if (started) {
			setting_push_alert.setChecked(true);
			PushService.actionStart(getApplicationContext());
		} else {
			PushService.actionStop(getApplicationContext());
			setting_push_alert.setChecked(false);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	public void onClick(View v) {
		// A fresh intent serves the navigation cases; the download case builds its own.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.cancel_btn:
			activity.finish();
			break;
		case R.id.setting_register_btn:// 注册
			intent.setClass(activity, DrabeTroLoginActivity.class);
			// isRegistActivity 1 opens the login screen in register mode; the login case passes 0.
			intent.putExtra("isRegistActivity", 1);
			activity.startActivity(intent);
			break;
		case R.id.setting_login_btn:// 登陆
			intent.setClass(activity, DrabeTroLoginActivity.class);
			intent.putExtra("isRegistActivity", 0);
			activity.startActivity(intent);
			break;
		case R.id.setting_user_header:// 设置头像
			if (hasImage) {
				new AlertDialog.Builder(activity)
						.setTitle(getString(R.string.chooseFrom))
						.setItems(R.array.camera_clear, image).show();
			} else {
				new AlertDialog.Builder(activity)
						.setTitle(getString(R.string.chooseFrom))
						.setItems(R.array.camera, image).show();
			}
			break;
		case R.id.setting_leave_btn:// 退出登录
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(getString(R.string.WenXinTip));
			builder.setMessage(getString(R.string.app_suretogout));
			builder.setPositiveButton(getString(R.string.sure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Logout stores an empty User, and onResume then redraws the screen
							// from it.
							Tool.storeUserInfo(activity, new User());
							onResume();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();

			break;
		case R.id.textsetting_layout:// 文字设置
			intent.setClass(activity, DrabeTroSettingText.class);
			activity.startActivity(intent);
			break;
		case R.id.setting_push_alert:// 推送开关
			// The ToggleButton has already flipped its checked state before this listener runs.
			// The push service is started or stopped to match the new state.
			if (setting_push_alert.isChecked()) {
				setting_push_alert.setChecked(true);
				Tool.SystemOut("start push");
				PushService.actionStart(getApplicationContext());

			} else {
				setting_push_alert.setChecked(false);
				Tool.SystemOut("stop push");
				PushService.actionStop(getApplicationContext());
			}
			break;
		case R.id.lixianSetting_layout:// 下载

			// Starting or stopping the download needs both an SD card and a network; on either
			// failure the click only shows a toast.
			if (!ImageUtil.isHasSdcard()) {
				toast.setText(R.string.InsertSD);
				toast.show();
				return;
			}

			if (!Tool.isInternet(activity)) {
				toast.setText(R.string.net_isnot_response);
				toast.show();
				return;
			}

			// Acts as a toggle: a running DownloadService is stopped, and otherwise it is started
			// and the progress row shown.
			if (isWorked()) {
				lixianSetting_layout_show.setVisibility(View.GONE);
				lixianSetting_layout.setVisibility(View.VISIBLE);
				Intent serviceIntent = new Intent(this, DownloadService.class);
				stopService(serviceIntent);
				toast.setText(R.string.isstopping_serverce);
				toast.show();

			} else {
				lixianSetting_layout_show.setVisibility(View.VISIBLE);
				lixianSetting_layout.setVisibility(View.GONE);
				intent = new Intent(this, DownloadService.class);
				startService(intent);
			}
			break;
		case R.id.smallCancelBtn:// 取消下载
			lixianSetting_layout_show.setVisibility(View.GONE);
			lixianSetting_layout.setVisibility(View.VISIBLE);
			Intent serviceIntent = new Intent(this, DownloadService.class);
			stopService(serviceIntent);
			break;
		case R.id.setting_offline_alert:// 提醒
			if (setting_offline_alert.isChecked()) {
				setting_offline_alert.setChecked(true);
				Tool.SystemOut("3g");
			} else {
				setting_offline_alert.setChecked(false);
				Tool.SystemOut("wifi");
			}
			break;
		case R.id.qcSetting_layout:// 清除缓存

			// The image loader's memory and disk caches are cleared on every click, even when the
			// label reads "0.0M".
			toast.setText(R.string.InDealing);
			toast.show();
			imageLoader.clearMemoryCache();//清空内存缓存
			imageLoader.clearDiscCache();//清空本地缓存

			String qingchu = qingchu_text.getText().toString();

			// The label text is the emptiness test. Until message 3 arrives, the "0.0M"
			// placeholder also reads as nothing to clear.
			if ("0.0M".equals(qingchu)) {
				toast.setText(R.string.NoChacheToClear);
				toast.show();
			} else {
				// A failure in cleanAllCache is only printed. Message 5 is sent either way, so the
				// handler still deletes the SD image path and reports.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Tool.cleanAllCache(activity);
						} catch (Exception e) {
							e.printStackTrace();
						}

						Tool.SendMessage(handler, 5);
					}
				}).start();
			}

			break;
		case R.id.backfeedSetting_layout:// 反馈
			intent.setClass(activity, DrabeTroFeedBack.class);
			activity.startActivity(intent);
			break;
		case R.id.tuijianSetting_layout:// 推荐
			// The about screen uses aboutType to pick its page: 2 for recommend, 1 for the
			// statement, 0 for about us.
			intent.putExtra("aboutType", 2);
			intent.setClass(activity, DrabeTroAboutUs.class);
			activity.startActivity(intent);
			break;
		case R.id.smSetting_layout:// 声明
			intent.putExtra("aboutType", 1);
			intent.setClass(activity, DrabeTroAboutUs.class);
			activity.startActivity(intent);
			break;
		case R.id.guanyuSetting_layout:// 关于我们
			intent.putExtra("aboutType", 0);
			intent.setClass(activity, DrabeTroAboutUs.class);
			activity.startActivity(intent);
			break;
		}

	}

	/**
	 * Builds a name made of the literal "IMG_", then date and time digits down to the second, then
	 * ".jpg".
	 */
	public String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Maps dialog items to actions: 0 starts the camera, 1 opens the gallery, 2 confirms and
	 * clears the photo, and any other item dismisses the dialog.
	 */
	private class Image implements DialogInterface.OnClickListener {
		/** 存放图片的路径 */
		private String imagePath = "";

		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				cameraImage();
				break;
			case 1:
				locationImage();
				break;
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(DrabeTroSetting.this
						.getString(R.string.WenXinTip));
				builder.setMessage(activity
						.getString(R.string.SureToClearPhoto));
				builder.setPositiveButton(
						DrabeTroSetting.this.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing drops only the stored local path and blanks the header.
								// The avatar URL stays stored, so the next resume may download it
								// again.
								hasImage = false;
								User user = Tool.fetchUserInfo(activity);
								user.setLocalImagePath("");
								Tool.storeUserInfo(activity, user);
								setting_user_header.setImageBitmap(null);
							}
						});
				builder.setNegativeButton(
						DrabeTroSetting.this.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.create().show();
				break;
			default:
				dialog.dismiss();
				break;
			}
		}

		/** 调用照相机获取图片信息 */
		private void cameraImage() {
			// The camera writes to a file under saveFilePaht, so an SD card is required first.
			if (ImageUtil.isHasSdcard()) {
				Intent myIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				String picName = System.currentTimeMillis() + ".jpg";
				try {
					String path = ImageUtil.saveFilePaht(picName);
					File file = new File(path);
					Uri uri = Uri.fromFile(file);
					// The path is recorded before the camera starts because the camera writes to
					// EXTRA_OUTPUT and its result carries no data. The CAMERA branch of
					// onActivityResult reads the file back from this path. If saveFilePaht throws,
					// the camera does not start, so no earlier path is read back as its picture.
					DrabeTroSetting.this.image.setImagePath(path);
					myIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(myIntent, CAMERA);
				} catch (FileNotFoundException e) {
				}
			} else {
				Toast
						.makeText(activity,
								getString(R.string.InsertSD), Toast.LENGTH_LONG)
						.show();
			}
		}

		/** 调用系统相册获取图片信息 */
		private void locationImage() {

			// Asks for any openable image. The chosen Uri comes back to onActivityResult under
			// LOCATION, and checkImage resolves it to a path.
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/*");
			startActivityForResult(Intent.createChooser(getImage,
					activity.getString(R.string.ChoosePhoto)), LOCATION);
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

	}

	/**
	 * 重写onActivityResult方法，获取图片后本地的操作</br>
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results act; a cancelled pick leaves the header as it was. super runs in
		// every case.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			switch (requestCode) {
			case CAMERA:// 照相获取
				File file = new File(image.getImagePath());
				// Files whose floatTwo size is at most 1 (the same measure the cache label shows
				// with "M") are uploaded and shown. Larger files get a dialog and nothing changes.
				Float fileSize = ImageUtil.floatTwo(image.getImagePath());
				if (fileSize <= 1) {
					// The upload starts on its own thread before the local decode, so the header
					// shows the photo whatever the upload's outcome.
					uploadHeadPic(file);
					bitmap = ImageUtil.compressPicToBitmap(file);
				} else {
					bitmap = null;
					Tool.showSureDialog(activity,
							getString(R.string.WenXinTip),
							getString(R.string.FileIsTooBig));
				}
				break;
			case LOCATION:// 系统相册选择
				bitmap = checkImage(data);
				break;
			}
			// hasImage becomes true only when a bitmap was actually decoded, which enables the
			// clear item in the next avatar dialog.
			if (bitmap != null) {
				// The bitmap is scaled to the header view's current size once the view is laid
				// out; before that (a screen made anew for the result) it is shown as it is.
				if (setting_user_header.getWidth() > 0 && setting_user_header.getHeight() > 0) {
					bitmap = Bitmap.createScaledBitmap(bitmap, setting_user_header
							.getWidth(), setting_user_header.getHeight(), true);
				}
				setting_user_header.setImageBitmap(bitmap);
				hasImage = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传头像到服务器
	 * 
	 * @param imageFile
	 */
	private void uploadHeadPic(final File imageFile) {
		// Runs off the main thread. The stored user's auth is sent with the file, and the server
		// returns an updated user; a null result or any of the three caught exceptions posts
		// message 2.
		new Thread(new Runnable() {
			public void run() {
				try {
					User user = Tool.fetchUserInfo(activity);
					user = DrabeTro.getApi().uploadPicForHead(imageFile,
							user.getUserauth());
					if (!Tool.isObjectDataNull(user)) {
						// Recording the local path lets onResume show this file instead of
						// downloading the avatar URL.
						user.setLocalImagePath(imageFile.getAbsolutePath());
						Tool.storeUserInfo(activity, user);
						// Sent once the user is stored, which message 1's onResume reads.
						Tool.SendMessage(handler, 1);
					} else {
						Tool.SendMessage(handler, 2);
					}
				} catch (VerifyErrorException e) {
					Tool.SendMessage(handler, 2);
				} catch (ApiException e) {
					Tool.SendMessage(handler, 2);
				} catch (UpdateException e) {
					Tool.SendMessage(handler, 2);
				}
			}
		}).start();
	}

	/**
	 * 判断选中图片</br>
	 * 
	 * @param data
	 */
	private Bitmap checkImage(Intent data) {
		String imagePath = "";
		Uri uri = data.getData();
		if (uri != null) {
			// A missing Uri leaves imagePath empty.
			imagePath = Tool.getPath(uri, activity);
		}
		Bitmap bitmap = null;
		File file = new File(imagePath);
		Float fileSize = ImageUtil.floatTwo(imagePath);
		if (fileSize <= 1) {
			// A thumbnail is tried first, then a compressed decode; if either yields a bitmap, the
			// path is recorded on image.
			bitmap = ImageUtil.getThumb(activity, imagePath);
			if (Tool.isObjectDataNull(bitmap)) {
				bitmap = ImageUtil.compressPicToBitmap(file);
			}
			if (bitmap != null) {
				image.setImagePath(imagePath);
			}
			// The upload starts even when neither decode produced a bitmap.
			uploadHeadPic(file);
			// The bitmap returned is this fresh decode, which replaces any thumbnail; the earlier
			// decodes only decide whether the path is recorded.
			bitmap = ImageUtil.compressPicToBitmap(file);
		} else {
			bitmap = null;
			Tool.showSureDialog(activity, getString(R.string.WenXinTip),
					getString(R.string.FileIsTooBig));
		}
		return bitmap;
	}

	private class MyReceiver extends BroadcastReceiver {
		/**
		 * Reads the progress, columnName and rate extras from each
		 * "android.intent.action.MY_RECEIVER" broadcast.
		 */
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int progress = bundle.getInt("progress");
			textShow.setText(progress + "%");

			String columnName = bundle.getString("columnName");
			column_name_show.setText(columnName);

			progressBar.setProgress(progress);
			int rate = bundle.getInt("rate");
			// Both values must reach 100: progress 100 with rate 80 keeps the progress row, while
			// 100 and 100 shows the success text and swaps back to the start row.
			if (rate >= 100 && progress >= 100) {
				lixian_text.setText(activity
						.getString(R.string.offlineDataDownSuccess));
				lixianSetting_layout_show.setVisibility(View.GONE);
				lixianSetting_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	/**
	 * Checks up to 30 running services by fully qualified class name, so renaming or moving
	 * DownloadService requires updating this string.
	 */
	public boolean isWorked() {
		ActivityManager myManager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
				.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().equals(
					"com.drabetro.service.rmlt.DownloadService")) {
				return true;
			}
		}
		return false;
	}

}
