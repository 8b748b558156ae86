package com.obvobex.scan.core.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Owns the one back camera used for scanning: opening and closing it, the preview, single preview
 * frames for decoding, auto focus and the torch.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    private static CameraManager sCameraManager;

    private Camera mCamera = null;
    private boolean mPreviewing = false;
    private boolean mFlash = false;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    private CameraManager() {

    }

    public static synchronized CameraManager get() {
        if (sCameraManager == null) {
            sCameraManager = new CameraManager();
        }
        return sCameraManager;
    }

    /**
     * Opens the camera unless it is open, and turns its preview to the activity's display
     * rotation. Returns false when there is no camera or it cannot be opened.
     */
    public synchronized boolean openDriver(Activity activity) {
        if (mCamera != null) {
            return true;
        }
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            return false;
        }
        try {
            mCamera.setDisplayOrientation(getDisplayOrientation(activity));
        } catch (RuntimeException ignored) {
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
        } catch (RuntimeException e) {
            mPreviewWidth = 0;
            mPreviewHeight = 0;
        }
        return true;
    }

    private static int getDisplayOrientation(Activity activity) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Back cameras are mounted turned by 90 degrees on most devices.
        int cameraOrientation = 90;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            cameraOrientation = info.orientation;
        } catch (RuntimeException ignored) {
        }
        return (cameraOrientation - degrees + 360) % 360;
    }

    public synchronized void closeDriver() {
        if (mCamera != null) {
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mFlash = false;
    }

    /**
     * May come before or after startPreview; the preview shows once both have happened.
     */
    public synchronized void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        if (mCamera != null) {
            mCamera.setPreviewDisplay(holder);
        }
    }

    public synchronized void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    private synchronized void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    /**
     * Width of the preview frames in pixels, 0 while closed.
     */
    public synchronized int getPreviewWidth() {
        return mCamera != null ? mPreviewWidth : 0;
    }

    public synchronized int getPreviewHeight() {
        return mCamera != null ? mPreviewHeight : 0;
    }

    /**
     * The callback gets the next preview frame (NV21) once.
     */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (mCamera != null && mPreviewing) {
            mCamera.setOneShotPreviewCallback(callback);
        }
    }

    /**
     * Cameras with a fixed focus throw here; they are left as they are.
     */
    public synchronized void requestAutoFocus(Camera.AutoFocusCallback callback) {
        if (mCamera != null && mPreviewing) {
            try {
                mCamera.autoFocus(callback);
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * True while the torch is on.
     */
    public synchronized boolean isEnableFlash() {
        return mFlash;
    }

    /**
     * Turns the torch on when the camera is open and has one; otherwise the state stays off.
     */
    public synchronized void enableFlash() {
        if (setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)) {
            mFlash = true;
        }
    }

    public synchronized void disableFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        mFlash = false;
    }

    private boolean setFlashMode(String mode) {
        if (mCamera == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes == null || !modes.contains(mode)) {
                return false;
            }
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
