/*
 * Downloads an update package into the app's SD folder under a name built from the version and
 * returns that file.
 */
package com.drabetro.tool;

import java.io.File;
import java.io.IOException;

/**
 * 下载新版本安装包
 */
public class ImageService {

	/**
	 * Saves the APK at url as <sd>/rmlt/<version>.apk, where SplashActivity looks for it first. A
	 * broken download is deleted, so a partial file is never reused.
	 */
	public static File getFile(String url, String version) throws IOException {
		File dir = new File(ImageUtil.getSDPath());
		dir.mkdirs();
		// Passing the same version string again overwrites the earlier file of that name.
		File file = new File(dir, version + ".apk");
		ImageUtil.download(url, file);
		return file;
	}
}
