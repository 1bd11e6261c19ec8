/*
 * Stand-in, in the Robolectric host, for OpenCV's Android-only Mat-to-Bitmap copy
 * (org.opencv.android.Utils.matToBitmap), whose native links Android's bitmap library. Copies the
 * Mat's pixels (gray, RGB or RGBA, 8 bits) into the Bitmap as ARGB. Installed for every run through
 * robolectric.properties.
 */
package com.bravodex.stubs.opencv;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Utils.class)
public class ShadowUtils {

	@Implementation
	public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
		Mat rgba = new Mat();
		if (mat.channels() == 4)
			mat.copyTo(rgba);
		else
			Imgproc.cvtColor(mat, rgba, mat.channels() == 1 ? Imgproc.COLOR_GRAY2RGBA : Imgproc.COLOR_RGB2RGBA);
		byte[] b = new byte[(int) rgba.total() * 4];
		rgba.get(0, 0, b);
		int[] px = new int[b.length / 4];
		for (int i = 0; i < px.length; i++)
			px[i] = (b[4 * i + 3] & 255) << 24 | (b[4 * i] & 255) << 16 | (b[4 * i + 1] & 255) << 8 | (b[4 * i + 2] & 255);
		bmp.setPixels(px, 0, rgba.cols(), 0, 0, rgba.cols(), rgba.rows());
	}
}
