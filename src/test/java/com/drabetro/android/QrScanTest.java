package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.drabetro.host.HostTest;
import com.drabetro.model.SplashData;
import com.drabetro.rmlt.R;
import com.drabetro.stub.camera.CameraStandIn;
import com.drabetro.tool.Tool;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** J43: the QR scan from the app square and the right panel; a menu tab with an http URL. */
public class QrScanTest extends HostTest {
	static final String URL = "http://api.news.example/share/1.html";

	/** What the camera sees: the text as a QR code, or a blank picture when text is null. */
	static Bitmap picture(String text) throws Exception {
		// One int per pixel with rows laid end to end, so pixel i is at column i % 240 and row i /
		// 240; for example, i = 481 is column 1, row 2.
		int[] pixels = new int[240 * 240];
		// With null text no code is made, so every pixel below stays white and the picture has
		// nothing to decode.
		BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		for (int i = 0; i < pixels.length; i++) {
			// Opaque black for a set module and opaque white otherwise, in ARGB order, as
			// ARGB_8888 below expects.
			pixels[i] = code != null && code.get(i % 240, i / 240) ? 0xff000000 : 0xffffffff;
		}
		return Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);
	}

	static void camera(Activity screen, boolean has) {
		shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, has);
	}

	static String loaded(Activity screen) {
		WebView web = (WebView) screen.findViewById(R.id.news_content_webview);
		waitFor("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void appSquareScanOpensTheUrl() throws Exception {
		DrabeTroAPPsquare square = fromMenu(startApp(), R.id.slidingmenu_appsquare);
		camera(square, false);
		// Without a camera the scan entry starts nothing and shows the check-camera toast instead.
		assertEquals(null, app(square, "app:qrcode"));
		assertEquals(square.getString(R.string.msg_check_camera), ShadowToast.getTextOfLatestToast());
		camera(square, true);
		// The frame holds the URL as a QR code; the scan screen then starts the link screen with
		// that URL in its content extra, and the link screen loads it.
		CameraStandIn.frame = picture(URL);
		DrabeTroCaptureActivityPortrait scan = open(app(square, "app:qrcode"));
		Intent link = nextStarted("the link screen", scan);
		assertEquals(URL, link.getStringExtra("content"));
		assertEquals(URL, loaded(open(link)));
	}

	@Test
	public void rightPanelScanWithoutCodeSaysSo() throws Exception {
		startApp();
		Activity panel = rightPanel();
		camera(panel, true);
		CameraStandIn.frame = picture(null);
		DrabeTroCaptureActivityPortrait scan = open(app(panel, "app:qrcode"));
		// A blank frame gives the capture-fail text twice, once as a toast and once in the result
		// line.
		String fail = scan.getString(R.string.capture_fail);
		toast(fail);
		assertEquals(fail, text(scan, R.id.capture_result_tv));
	}

	@Test
	public void menuTabWithHttpUrlOpensTheLinkScreen() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent start = nextStarted("the main screen", splash);
		// The menu is stored after the splash has queued the main screen but before that screen is
		// opened, so the main screen builds its tabs from these two entries. Tab 1 is the entry
		// with the http URL.
		Tool.storeSplashData(splash, new SplashData(new JSONObject(
				"{'menuArray':[{'name':'资讯','url':'app:news'},{'name':'直播','url':'" + URL + "'}]}")));
		DrabeTroActivity main = open(start);
		Activity tab = tab(main, 1, R.id.title_tv);
		assertEquals(DrabeTroLinkErWeiMa.class, tab.getClass());
		assertEquals(URL, loaded(tab));
	}
}
