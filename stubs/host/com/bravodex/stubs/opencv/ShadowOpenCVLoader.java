/*
 * Stand-in, in the Robolectric host, for OpenCV's Android loader (org.opencv.android.OpenCVLoader).
 * On a device initDebug() loads the app's libopencv_java4.so for Android; here it loads org.bytedeco's
 * Linux natives of the same OpenCV version (x86_64 or arm64), which bind org.opencv.core's and
 * org.opencv.imgproc's native methods. Installed for every run through robolectric.properties.
 */
package com.bravodex.stubs.opencv;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.opencv.android.OpenCVLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OpenCVLoader.class)
public class ShadowOpenCVLoader {

	@Implementation
	public static boolean initDebug() {
		try {
			Loader.load(opencv_java.class);
			return true;
		} catch (UnsatisfiedLinkError e) {
			return false;
		}
	}
}
