/*
 * Resolves the app's folders on external storage and handles the picture files in them. It decodes
 * files at a reduced size, scales bitmaps, finds media store thumbnails and measures folder sizes.
 * Network images and APKs go through download, which streams a URL into a file and deletes the
 * file on any IOException. getImageInfoFromNet and ImageService build on download and name their
 * files under getSDPath.
 */
package com.drabetro.tool;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import com.drabetro.model.ImageInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片与SD卡文件工具
 */
public class ImageUtil {

	/**
	 * The app's own folder on the SD card (<sd>/rmlt): downloaded images, offline packages and
	 * APKs. Clearing the cache deletes it whole, so it is never the card's root.
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/rmlt";
	}

	public static boolean isHasSdcard() {
		// Only a card mounted read-write counts; a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Offline zips are saved and unpacked here (<sd>/rmlt/offline, created on demand).
	 * DownloadService cuts a zip path at its first '.', so this path must hold none.
	 */
	public static String getZipFileDir() throws IOException {
		File dir = new File(getSDPath(), "offline");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		return dir.getPath();
	}

	/**
	 * Where the camera writes a photo: <sd>/DCIM/rmlt/<fileName>, outside the cache folder so a
	 * cache clear keeps the avatar.
	 */
	public static String saveFilePaht(String fileName) throws FileNotFoundException {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/rmlt");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new FileNotFoundException(dir.getPath());
		}
		return new File(dir, fileName).getPath();
	}

	/**
	 * Size in MB of a file or a whole folder, to two decimals; 0 for a missing path.
	 */
	public static float floatTwo(String path) {
		if (path == null || path.length() == 0) {
			return 0;
		}
		// Bytes become MB rounded to hundredths: 1,572,864 bytes give 1.5, and 5,000,000 bytes
		// give 4.768, which rounds to 4.77.
		return Math.round(size(new File(path)) / 1024f / 1024f * 100) / 100f;
	}

	private static long size(File file) {
		// listFiles is null for a plain file or a missing path, and a missing path has length 0,
		// so both end the recursion.
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long total = 0;
		for (File f : files) {
			total += size(f);
		}
		return total;
	}

	/**
	 * Decodes the file scaled down to at most about 800 pixels a side; null when it is missing
	 * or not an image.
	 */
	public static Bitmap compressPicToBitmap(File file) {
		return decode(file.getPath(), 800);
	}

	/**
	 * Decodes the file scaled to the screen width.
	 */
	public static Bitmap outputScaleBitmapByFile(String path, Activity activity) {
		return decode(path, activity.getResources().getDisplayMetrics().widthPixels);
	}

	private static Bitmap decode(String path, int maxSide) {
		if (!new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds pass reads only the header; a zero or negative size means the decoder could
		// not read the file as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Picks the largest power of two that keeps the decoded long side at maxSide or more: a
		// 2000 px side with maxSide 800 gives sample 2 (1000 px), since 4 would drop it to 500.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		// New options, so inJustDecodeBounds from the first pass does not carry into the real
		// decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * A copy at half the size.
	 */
	public static Bitmap outputSmallScaleBitmap(Bitmap bitmap) {
		// The floor of 1 keeps a 1 px bitmap from being scaled to zero, which createScaledBitmap
		// rejects.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
				Math.max(1, bitmap.getHeight() / 2), true);
	}

	/**
	 * The media store's thumbnail of a picked picture, or null when it has none.
	 */
	public static Bitmap getThumb(Activity activity, String path) {
		Cursor c = null;
		try {
			// Finds the media store row whose DATA column equals the path, then asks for that id's
			// MINI_KIND thumbnail; any exception gives null, and the cursor is always closed.
			c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?",
					new String[] { path }, null);
			if (c == null || !c.moveToFirst()) {
				return null;
			}
			return MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(),
					c.getLong(0), MediaStore.Images.Thumbnails.MINI_KIND, null);
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Downloads the image at url into <sd>/rmlt/image and returns where it was saved.
	 */
	public static ImageInfo getImageInfoFromNet(String url) throws IOException {
		File dir = new File(getSDPath(), "image");
		dir.mkdirs();
		// The file is named by the URL's hash in hex, so loading the same URL again overwrites the
		// same file.
		File file = new File(dir, Integer.toHexString(url.hashCode()));
		download(url, file);
		return new ImageInfo(file.getPath(), url);
	}

	/**
	 * Saves what url serves into file; a broken download is deleted, never left half written.
	 */
	static void download(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Waits at most 10 seconds for the connection to open.
		conn.setConnectTimeout(10000);
		try {
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) != -1) {
					fos.write(buf, 0, n);
				}
			} finally {
				fos.close();
				is.close();
			}
		} catch (IOException e) {
			// The file is deleted before the exception goes on, so the caller never finds a
			// partial file; disconnect runs on success and failure alike.
			file.delete();
			throw e;
		} finally {
			conn.disconnect();
		}
	}
}
