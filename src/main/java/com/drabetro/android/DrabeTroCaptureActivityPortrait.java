/*
 * QR scanning screen: onCreate takes one picture from CameraStandIn, shows it, and decodes it with
 * ZXing on a background thread. The thread stores the text in result and sends one of three
 * messages. On the main thread, the handler then opens an http or https result in
 * DrabeTroLinkErWeiMa and closes this screen, shows any other text, or reports that nothing was
 * read. Only onCreate takes a picture, so each opening of the screen scans once.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.rmlt.R;
import com.drabetro.stub.camera.CameraStandIn;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;

/**
 * 扫一扫：读取摄像头拍到的二维码，网址用 DrabeTroLinkErWeiMa 打开
 */
public class DrabeTroCaptureActivityPortrait extends DrabeTroAbscractActivity implements View.OnClickListener {
	private Activity activity;
	private TextView capture_result_tv;
	private String result;

	/**
	 * 1 opens the decoded URL, 2 shows decoded text that is not a URL, 3 says no code was read.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent();
				intent.setClass(activity, DrabeTroLinkErWeiMa.class);
				intent.putExtra("content", result);
				activity.startActivity(intent);
				// Finishes after starting the link page, so going back from it skips the scanner.
				finish();
				break;
			case 2:
				capture_result_tv.setText(result);
				break;
			case 3:
				capture_result_tv.setText(R.string.capture_fail);
				Tool.ShowToast(activity, getString(R.string.capture_fail));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_capture_portrait;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onCreateDefault does what the base onCreate would do here: the platform onCreate and
		// then the layout.
		super.onCreateDefault(savedInstanceState);
		CloseMe.add(this);
		activity = this;
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.capture_title));
		capture_result_tv = (TextView) findViewById(R.id.capture_result_tv);

		// A null frame is not shown, and decode returns null for it, which gives message 3.
		final Bitmap frame = CameraStandIn.takePicture();
		if (frame != null)
			((ImageView) findViewById(R.id.capture_frame_iv)).setImageBitmap(frame);
		new Thread() {
			public void run() {
				result = decode(frame);
				if (result == null)
					Tool.SendMessage(handler, 3);
				else if (result.startsWith("http://") || result.startsWith("https://"))
					Tool.SendMessage(handler, 1);
				else
					Tool.SendMessage(handler, 2);
			}
		}.start();
	}

	/**
	 * The QR code's text, or null when the picture holds none that can be read.
	 */
	private static String decode(Bitmap frame) {
		if (frame == null)
			return null;
		int width = frame.getWidth();
		int height = frame.getHeight();
		// ARGB pixels in rows of width, as RGBLuminanceSource expects; for example, a 640x480
		// frame needs 307200 ints.
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			// HybridBinarizer turns the luminance into black and white before QRCodeReader looks
			// for a code; any ReaderException, such as no code found or a bad checksum or format,
			// becomes null.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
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
		CloseMe.remove(this);
		super.onDestroy();
	}
}
