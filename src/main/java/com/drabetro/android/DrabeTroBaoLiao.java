/*
 * Tip-off screen: the user types a title and content and may attach one file, chosen through a
 * dialog whose item index becomes the request code. handleActivityResult stores the chosen file's
 * path in mediaPath and shows its name and, for pictures, a preview. On send, a background thread
 * posts userauth, title, content and the file (or null) through the Api and stores the answer in
 * backdata before it messages the handler on the main thread. The send button stays unclickable
 * until that message arrives; on success a tab clears its form and a standalone screen closes.
 */
package com.drabetro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.exception.ApiException;
import com.drabetro.model.ApiBackDataStatus;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 爆料: title, content and one picture or video. Request codes 0 take photo, 1 pick photo, 2 record
 * video, 3 pick video. As a tab (isTab) the pickers are started through the parent, whose
 * onActivityResult hands the result to handleActivityResult.
 */
public class DrabeTroBaoLiao extends DrabeTroAbscractActivity implements
		View.OnClickListener, DialogInterface.OnClickListener {
	private Activity activity;
	private EditText baoliao_title_et, baoliao_content_et;
	private ImageView baoliao_media_iv;
	private TextView baoliao_media_tv;
	private Button send_btn;
	/**
	 * Read from the intent in onCreate; it decides the back key, the cancel button and what
	 * happens on success.
	 */
	private boolean isTab = false;
	// 拍照时写入的文件, 已选的图片或视频
	private String cameraPath = "", mediaPath = "";
	/**
	 * Written by the send thread before message 0, and read only in the handler.
	 */
	ApiBackDataStatus backdata;

	/**
	 * 0 the server answered (backdata), 1 the request failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both outcomes re-enable the send button that onClick disabled.
			send_btn.setClickable(true);
			if (msg.what == 1) {
				Tool.ShowToast(activity, activity.getString(R.string.SubmitFailure));
				return;
			}
			// The server's message is shown whether or not the tip-off was accepted.
			Tool.ShowToast(activity, backdata.getMessage());
			if (backdata.isStatus()) {
				// A tab stays open for the next tip-off; finishing it would close the main screen.
				if (isTab) {
					baoliao_title_et.setText("");
					baoliao_content_et.setText("");
					mediaPath = "";
					baoliao_media_iv.setImageResource(android.R.drawable.ic_menu_gallery);
					baoliao_media_tv.setText(getString(R.string.screens_baoliao_media_hint));
				} else {
					activity.finish();
				}
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_baoliao;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		activity = this;
		isTab = getIntent().getBooleanExtra("isTab", false);
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);
		if (isTab) {
			cancel_btn.setVisibility(View.GONE);
		}
		send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setText(getString(R.string.SubmitBaoliao));
		send_btn.setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.screens_baoliao));
		baoliao_title_et = (EditText) findViewById(R.id.baoliao_title_et);
		baoliao_content_et = (EditText) findViewById(R.id.baoliao_content_et);
		baoliao_media_iv = (ImageView) findViewById(R.id.baoliao_media_iv);
		baoliao_media_iv.setOnClickListener(this);
		baoliao_media_tv = (TextView) findViewById(R.id.baoliao_media_tv);
	}

	private long exitTime = 0;

	/**
	 * Back: as a tab the first press shows AgainToExit and a second within 2000 ms leaves, as on
	 * the other tab screens; standalone it closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// exitTime starts at 0, so the first press passes the 2000 ms test. A press 1500 ms after
		// the toast then finishes the screen, while a press 2500 ms after it shows the toast
		// again.
		if (isTab && (System.currentTimeMillis() - exitTime) > 2000) {
			Tool.ShowToast(activity, activity.getString(R.string.AgainToExit));
			exitTime = System.currentTimeMillis();
		} else {
			activity.finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			activity.finish();
			break;
		case R.id.baoliao_media_iv:
			new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.chooseFrom))
					.setItems(R.array.screens_baoliao_media, this).show();
			break;
		case R.id.send_btn:
			// Only the content is required; the title may be empty and the file is optional.
			final String content = baoliao_content_et.getText().toString();
			if (Tool.isStringDataNull(content)) {
				Tool.ShowToast(activity, activity.getString(R.string.screens_baoliao_not_null));
				baoliao_content_et.requestFocus();
				break;
			}
			if (!Tool.isInternet(activity)) {
				Tool.ShowToast(activity, activity.getString(R.string.net_isnot_response));
				break;
			}
			send_btn.setClickable(false);
			final String title = baoliao_title_et.getText().toString();
			// This screen makes no login check and sends the stored userauth as it is.
			final String userauth = Tool.fetchUserInfo(activity).getUserauth();
			// An empty mediaPath sends no file.
			final File media = Tool.isStringDataNull(mediaPath) ? null : new File(mediaPath);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						backdata = DrabeTro.getApi().requestToBaoLiao(userauth, title,
								content, media);
						Tool.SendMessage(handler, 0);
					} catch (ApiException e) {
						e.printStackTrace();
						Tool.SendMessage(handler, 1);
					}
				}
			}).start();
			break;
		default:
			break;
		}
	}

	/**
	 * The chooser's item index is the request code.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent;
		switch (which) {
		case 0:
			// A photo needs external storage for its output file; without it the camera is not
			// started.
			if (!ImageUtil.isHasSdcard()) {
				Tool.ShowToast(activity, activity.getString(R.string.InsertSD));
				return;
			}
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				// The file is named by the current time in milliseconds followed by .jpg, so each
				// photo goes to a new file.
				cameraPath = ImageUtil.saveFilePaht(System.currentTimeMillis() + ".jpg");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
			} catch (FileNotFoundException e) {
				// The camera still starts, but a result with request code 0 then finds no path and
				// is ignored.
				cameraPath = "";
			}
			break;
		case 1:
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			intent = Intent.createChooser(intent, activity.getString(R.string.ChoosePhoto));
			break;
		case 2:
			// Video capture returns the recording's Uri in data, which handleActivityResult
			// resolves the same way as a pick.
			intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			break;
		// Index 3, and any other index, picks a video.
		default:
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("video/*");
			intent = Intent.createChooser(intent, activity.getString(R.string.screens_choose_video));
			break;
		}
		// 作为标签页时结果先到DrabeTroActivity
		if (getParent() != null) {
			// Inside a parent the result goes to the parent, which hands it to
			// handleActivityResult; the request code is the chooser index in both cases.
			getParent().startActivityForResult(intent, which);
		} else {
			startActivityForResult(intent, which);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		handleActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keeps the picture or video just taken or picked; a cancelled pick keeps the previous one.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = "";
		// A camera result reads the file named before capture; the other results resolve the
		// returned Uri to a path with Tool.getPath.
		if (requestCode == 0) {
			path = cameraPath;
		} else if (data != null && data.getData() != null) {
			path = Tool.getPath(data.getData(), activity);
		}
		// A path that is empty or is not a file keeps the previous attachment.
		if (Tool.isStringDataNull(path) || !new File(path).isFile()) {
			return;
		}
		mediaPath = path;
		baoliao_media_tv.setText(new File(path).getName());
		Bitmap btp = null;
		// Codes 0 and 1 are pictures and get a preview; codes 2 and 3 are videos.
		if (requestCode < 2) {
			try {
				btp = ImageUtil.compressPicToBitmap(new File(path));
			} catch (Exception e) {
			}
		}
		// When no preview could be made, the file stays attached and the icon stands in: the
		// gallery icon for a picture, the play icon for a video.
		if (btp != null) {
			baoliao_media_iv.setImageBitmap(btp);
		} else {
			baoliao_media_iv.setImageResource(requestCode < 2 ? android.R.drawable.ic_menu_gallery
					: android.R.drawable.ic_media_play);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with CloseMe.add in onCreate.
		CloseMe.remove(this);
		super.onDestroy();
	}
}
