package com.drabetro.stub.camera;

import android.graphics.Bitmap;

/**
 * Stand-in for the device camera (hardware that can't be had here): it hands the scanner the
 * picture set in frame, as if the camera saw it. A test or the start sets it; null means the
 * camera saw nothing readable.
 */
public class CameraStandIn {

	public static Bitmap frame;

	public static Bitmap takePicture() {
		return frame;
	}
}
