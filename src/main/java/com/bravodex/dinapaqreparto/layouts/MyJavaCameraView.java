/*
 * Extends a camera preview view with controls over the live android.hardware.Camera held in the
 * inherited mCamera: color effect, preview resolution, torch and still capture. Capture happens in
 * two steps. takePicture stores the target file name and triggers the camera, which later calls
 * onPictureTaken with the image. That callback restarts the preview and writes a PNG into the
 * external Frames directory. Most methods read or write mCamera's parameters directly, so the
 * camera must be connected when they run.
 */
package com.bravodex.dinapaqreparto.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bravodex.dinapaqreparto.DinaActivity;
import com.bravodex.dinapaqreparto.utils.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class MyJavaCameraView extends JavaCameraViewAlt implements Camera.PictureCallback {

    private String mPictureFileName;

    public MyJavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lists the color effect names the connected camera reports as supported.
     */
    public List<String> getEffectList() {
        return mCamera.getParameters().getSupportedColorEffects();
    }

    /**
     * Camera.Parameters returns null for the current effect when color effects are unsupported, so
     * null here means false.
     */
    public boolean isEffectSupported() {
        return (mCamera.getParameters().getColorEffect() != null);
    }

    public String getEffect() {
        return mCamera.getParameters().getColorEffect();
    }

    /**
     * getParameters hands back a copy, so the new effect only reaches the device once the whole
     * set is passed back through setParameters.
     */
    public void setEffect(String effect) {
        Camera.Parameters params = mCamera.getParameters();
        params.setColorEffect(effect);
        mCamera.setParameters(params);
    }

    public List<Camera.Size> getResolutionList() {
        return mCamera.getParameters().getSupportedPreviewSizes();
    }

    /**
     * A new size only takes effect by reconnecting. The camera is released, the size is stored in
     * the inherited max width and height fields, and connectCamera opens it again with those
     * bounds.
     */
    public void setResolution(Camera.Size resolution) {
        disconnectCamera();
        mMaxHeight = resolution.height;
        mMaxWidth = resolution.width;
        connectCamera(mMaxWidth, mMaxHeight);
    }

    /**
     * Same reconnect, but the inherited mMaxWidth and mMaxHeight keep their old values; only this
     * connectCamera call sees the new size.
     */
    public void setResolution(int ancho, int alto){
        disconnectCamera();
        connectCamera(ancho, alto);
    }

    public Camera.Size getResolution() {
        return mCamera.getParameters().getPreviewSize();
    }

    public void takePicture(final String fileName) {
        LogManager.getInstance().logInfo("Realizando foto");
        this.mPictureFileName = fileName;
        // Frame delivery is stopped during capture. Passing this as the last (JPEG) callback makes
        // onPictureTaken receive the compressed image, which arrives later, so the file name must
        // already be stored.
        mCamera.setPreviewCallback(null);
        // Trigger picture "click"
        mCamera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        LogManager.getInstance().logInfo("Guardando foto en archivo");
        // The camera stops its preview after a capture, so the preview is restarted here and this
        // view is registered again for frames, undoing the null set in takePicture.
        mCamera.startPreview();
        mCamera.setPreviewCallback(this);
        File path = DinaActivity.getDirExternal("Frames");
        boolean success = false;
        // mkdir creates only the last directory level. If it fails, success stays false and the
        // picture is dropped with nothing logged.
        if(!path.exists()){
            success = path.mkdir();
        }else{
            success = true;
        }
        if(success) {
            FileOutputStream out = null;
            try {
                String filename = mPictureFileName;
                // The name comes from takePicture, so each picture is stored under the caller's name in Frames.
                File outFile = new File(path, filename);
                out = new FileOutputStream(outFile);
                // The camera delivers JPEG bytes, which are decoded and re-encoded as PNG, a
                // lossless format for which the quality argument of 50 is ignored.
                Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                LogManager.getInstance().logInfo("width: " + bm.getWidth() + ", height: " + bm.getHeight()+ " " + data.length);
                bm.compress(Bitmap.CompressFormat.PNG, 50, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                // Any failure, such as an unwritable file or undecodable data, is only logged and
                // the callback returns normally; the finally block still closes the stream.
                LogManager.getInstance().logError(e.getMessage(), e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        LogManager.getInstance().logError(e.getMessage(), e);
                    }
                }
            }
        }
    }

    public void turnOffTheFlash() {
        Camera.Parameters parameters = this.mCamera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        this.mCamera.setParameters(parameters);
    }

    /**
     * FLASH_MODE_TORCH keeps the light on continuously rather than firing once per photo;
     * turnOffTheFlash ends it with FLASH_MODE_OFF.
     */
    public void turnOnTheFlash() {
        Camera.Parameters parameters = this.mCamera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        this.mCamera.setParameters(parameters);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public Camera getCamera(){
        return mCamera;
    }

}
