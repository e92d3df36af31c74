/*
 * Lets the user write feedback with an optional email and an optional picture, then submits it
 * through DrabeTro.getApi() on a worker thread. The inner Image class answers the picture dialog:
 * it starts the camera or a gallery chooser and holds the chosen file path. onActivityResult turns
 * the returned picture into a bitmap, shows it in feedback_iv and sets hasImage. On send, the code
 * validates the content and email, then chooses the with-image or text-only request by hasImage.
 * It stores the reply in backdata and posts message 0 or 1, and the handler shows the outcome and
 * closes the screen on success.
 */
package com.drabetro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.exception.ApiException;
import com.drabetro.exception.UpdateException;
import com.drabetro.exception.VerifyErrorException;
import com.drabetro.model.ApiBackDataStatus;
import com.drabetro.model.User;
import com.drabetro.rmlt.R;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 意见反馈activity
 * 
 */
public class DrabeTroFeedBack extends DrabeTroAbscractActivity implements
		View.OnClickListener {
	private Activity activity;
	private Button cancel_btn;
	private Button send_btn;
	private TextView title_tv;
	private EditText feedback_content_tv;
	private EditText feedback_email_tv;
	private ImageView feedback_iv;
	/**
	 * hasImage becomes true only after a bitmap is shown, and becomes false when the user clears
	 * it. It selects both the dialog item list and which request is sent.
	 */
	private boolean hasImage = false;
	/**
	 * A single Image instance serves as the listener for both dialog lists and as the holder of
	 * the picture path.
	 */
	private Image image;
	private User user;
	/**
	 * The worker thread assigns the reply here before posting message 0, and the handler reads its
	 * status and message.
	 */
	ApiBackDataStatus backdata=new ApiBackDataStatus();

	// 拍照常量
	private static final int CAMERA_WITH_DATA = 0;
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/rmlt/");
	private File mCurrentPhotoFile;
	private static final int CAMERA = 0; // 启动照相机包
	private static final int LOCATION = 1; // 启动本地图片包

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreateDefault(savedInstanceState);
		CloseMe.add(this);
		activity = this;
		if (image == null) {
			image = new Image();
		}
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		send_btn.setText(getString(R.string.finish));
		title_tv = ((TextView) findViewById(R.id.title_tv));
		title_tv.setText(getString(R.string.advices_feedback));
		feedback_content_tv = (EditText) findViewById(R.id.feedback_content_tv);
		feedback_email_tv = (EditText) findViewById(R.id.feedback_email_tv);
		feedback_iv = (ImageView) findViewById(R.id.feedback_iv);
		feedback_iv.setOnClickListener(this);
		// The stored user supplies a prefilled email, when one is present, and the userauth token
		// that the worker thread sends.
		user= Tool.fetchUserInfo(activity);
		if(!Tool.isStringDataNull(user.getEmail())){
			feedback_email_tv.setText(user.getEmail());
		}
		// Focus starts on the email field, with the soft keyboard forced open.
		feedback_email_tv.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_feedback;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn: {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			// Hiding the keyboard before finishing keeps it from staying on screen after the
			// activity closes.
			imm.hideSoftInputFromWindow(feedback_email_tv.getWindowToken(), 0); ///强制隐藏键盘
			activity.finish();
			break;
		}
		case R.id.feedback_iv: {
			// Image.onClick treats index 0 as camera, 1 as gallery and 2 as clear. The
			// camera_clear and camera arrays must keep that order, and only camera_clear offers
			// the third item.
			if (hasImage) {
				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.chooseFrom))
						.setItems(R.array.camera_clear, image).show();
			} else {
				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.chooseFrom))
						.setItems(R.array.camera, image).show();
			}
			break;
		}
		case R.id.send_btn: {
			// Empty content blocks sending with a toast and returns focus to the content field.
			if(Tool.isStringDataNull(feedback_content_tv.getText().toString())){
				Toast.makeText(activity, activity.getString(R.string.feedbackNotNull), Toast.LENGTH_SHORT).show();
				feedback_content_tv.requestFocus();
				break;
			}
			// The email is optional; it is checked with Tool.checkEmail only when something was
			// typed.
			if(!Tool.isStringDataNull(feedback_email_tv.getText().toString())){
				if (!Tool.checkEmail(feedback_email_tv.getText().toString())) {
					Toast.makeText(activity, activity.getString(R.string.userEmailNotIllegal), Toast.LENGTH_SHORT).show();
					feedback_email_tv.requestFocus();
					break;
				}
			}
			// The request runs on a worker thread and reads the field text there. A failed request
			// sends message 1, the failure toast.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The with-image request uploads the file at image.getImagePath(). Both
						// requests pass an empty string as the last text argument.
						if(hasImage){
							backdata= DrabeTro.getApi().requestToFeedBackWithImage(
									user.getUserauth(),
									feedback_content_tv.getText().toString(),
									feedback_email_tv.getText().toString(),
									"", new File(image.getImagePath()));
						}else{
							backdata= DrabeTro.getApi().requestToFeedBack(
									user.getUserauth(), feedback_content_tv.getText().toString(),
									feedback_email_tv.getText().toString(), "");
						}
						// Message 0 means the server answered. Whether the feedback was accepted
						// is decided later by backdata.isStatus() in the handler.
						Tool.SendMessage(handler, 0);
					} catch (ApiException e) {
						Tool.SendMessage(handler, 1);
					} catch (VerifyErrorException e) {
						Tool.SendMessage(handler, 1);
					} catch (UpdateException e) {
						Tool.SendMessage(handler, 1);
					}
				}
			}).start();
		}
		default:
			break;
		}
	}

	/**
	 * SimpleDateFormat treats the quoted 'IMG' as literal text, so the result is "IMG_", then the
	 * date and time as yyyyMMdd_HHmmss, then ".jpg".
	 */
	public String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// 相册回调和 照相回调都在的方法中处理
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers are ignored, so the previously shown picture and hasImage
		// stay as they were.
		if (resultCode == RESULT_OK) {
			Bitmap btp = null;
			// 获取焦点并切换键盘
			feedback_content_tv.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) feedback_content_tv.getContext().
			                                        getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, 
			                             InputMethodManager.HIDE_NOT_ALWAYS);
			switch (requestCode) {
			// The camera writes to the file passed as EXTRA_OUTPUT, so the picture is read back
			// from the path stored in cameraImage. Any exception leaves btp null.
			case CAMERA_WITH_DATA:
				try {
					btp = ImageUtil.compressPicToBitmap(new File(image
							.getImagePath()));
				} catch (Exception e) {
				}
				break;
			case LOCATION:
				btp = checkImage(data);
				break;
			default:
				break;
			}
			// The bitmap is stretched to the view's current width and height, so its aspect ratio
			// is not kept.
			if (btp != null) {
				btp = Bitmap.createScaledBitmap(btp, feedback_iv.getWidth(),
						feedback_iv.getHeight(), true);
				feedback_iv.setImageBitmap(btp);
				hasImage = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 相册回调
	 * 
	 * @param data
	 * @return
	 */
	private Bitmap checkImage(Intent data) {
		// The content URI is resolved to a file path. The code first tries ImageUtil.getThumb,
		// then falls back to compressPicToBitmap. The path is stored only when a bitmap came back,
		// so a failed pick keeps the previous path. Any exception yields null, and a null URI
		// leaves the path empty.
		Bitmap bitmap = null;
		try {
			String path = "";
			Uri uri = data.getData();
			if (uri != null) {
				path = Tool.getPath(uri, activity);
			}
			try {
				bitmap = ImageUtil.getThumb(activity, path);
				if (Tool.isObjectDataNull(bitmap)) {
					bitmap = ImageUtil.compressPicToBitmap(new File(path));
				}
			} catch (Exception e) {
			}
			if (bitmap != null) {
				image.setImagePath(path);
			}
		} catch (Exception e) {
		}
		return bitmap;
	}

	private class Image implements DialogInterface.OnClickListener {
		/**
		 * The path stays empty until a pick. cameraImage sets it before the camera starts, and
		 * checkImage sets it after a gallery picture decodes.
		 */
		private String imagePath = "";

		@Override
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
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(activity
						.getString(R.string.SureToClearPhoto));
				builder.setPositiveButton(activity.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int whichButton) {
								// Clearing resets the flag, so the next send goes without the
								// image, and takes the picture off the screen. The stored path
								// stays until the next pick overwrites it.
								hasImage = false;
								feedback_iv
										.setBackgroundResource(R.drawable.up_pic_btn);
								feedback_iv.setImageBitmap(null);
							}
						});
				builder.setNegativeButton(activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int whichButton) {
							}
						});
				builder.create().show();
				break;
			// Any other index just closes the dialog.
			default:
				dialog.dismiss();
				break;
			}
		}

		/**
		 * 相机
		 */
		private void cameraImage() {
			// Without external storage, only a toast is shown and the camera is not started.
			if (!ImageUtil.isHasSdcard()) {
				Toast.makeText(DrabeTroFeedBack.this,
						activity.getString(R.string.InsertSD),
						Toast.LENGTH_LONG).show();
			} else {
				Intent myIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The file name comes from the current time in milliseconds, for example
				// 1700000000000 becomes "1700000000000.jpg".
				String picName = System.currentTimeMillis() + ".jpg";
				try {
					String path = ImageUtil.saveFilePaht(picName);
					File file = new File(path);
					Uri uri = Uri.fromFile(file);
					// The path is stored before the camera runs, so it is set even if the user
					// cancels. In that case hasImage stays false and the path is not uploaded.
					image.setImagePath(path);
					myIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				} catch (FileNotFoundException ex) {
				}
				startActivityForResult(myIntent, CAMERA_WITH_DATA);
			}
		}

		/**
		 * 相册
		 */
		private void locationImage() {
			// The picker is limited to openable images and wrapped in a chooser. Its result comes
			// back under LOCATION and is decoded by checkImage.
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/*");
			startActivityForResult(
					Intent.createChooser(getImage,
							activity.getString(R.string.ChoosePhoto)), LOCATION);
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			switch (msg.what) {
			case 0:{
				// On success the keyboard is hidden and the screen finishes. The server's message
				// is shown as a toast whether or not the request succeeded.
				if(backdata.isStatus()){
					imm.hideSoftInputFromWindow(feedback_email_tv.getWindowToken(), 0); ///强制隐藏键盘
					activity.finish();
				}
				Tool.ShowToast(activity, backdata.getMessage());
				break;
			}
			case 1:
				// Message 1 covers every API, verification or update exception raised by the
				// request.
				Tool.ShowToast(activity, activity.getString(R.string.SubmitFailure));
				break;
			default:
				break;
			}
		}
	};
	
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
		CloseMe.remove(this);
		// As in the other screens, the activity unregisters from CloseMe and requests garbage
		// collection before the base teardown.
		System.gc();
		super.onDestroy();
	}
}
