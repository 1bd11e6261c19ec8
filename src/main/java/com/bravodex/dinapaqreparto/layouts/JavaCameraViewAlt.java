package com.bravodex.dinapaqreparto.layouts;

import android.content.Context;
import android.util.AttributeSet;

import org.opencv.android.JavaCameraView;

/**
 * Base of MyJavaCameraView. OpenCV's JavaCameraView already gives it the camera (mCamera), the
 * connect/disconnect calls and the preview callback.
 */
public class JavaCameraViewAlt extends JavaCameraView {

    public JavaCameraViewAlt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
