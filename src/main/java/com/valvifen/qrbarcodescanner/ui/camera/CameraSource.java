package com.valvifen.qrbarcodescanner.ui.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the camera's preview and hands each preview frame, in NV21, to a detector on a thread of
 * its own.
 */
public class CameraSource {
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    private static final String TAG = "CameraSource";
    /** The preview size asked for; the camera's nearest size is taken. */
    private static final int PREVIEW_WIDTH = 1600, PREVIEW_HEIGHT = 1024;

    private final Detector<?> mDetector;
    private final int mFacing;
    private final boolean mAutoFocus;
    private String mFlashMode;

    private Camera mCamera;
    private Camera.Size mPreviewSize;
    /** Takes the preview when no surface is given, since a camera shows frames only with one. */
    private SurfaceTexture mDummySurfaceTexture;
    private HandlerThread mFrameThread;

    public CameraSource(Detector<?> detector, int facing, boolean autoFocus) {
        mDetector = detector;
        mFacing = facing;
        mAutoFocus = autoFocus;
    }

    /** Opens the camera and starts its preview off screen; does nothing while it runs. */
    public synchronized CameraSource start() throws IOException {
        if (mCamera == null) {
            mCamera = createCamera();
            mDummySurfaceTexture = new SurfaceTexture(100);
            mCamera.setPreviewTexture(mDummySurfaceTexture);
            startPreview();
        }
        return this;
    }

    /** Opens the camera and starts its preview on the holder's surface; does nothing while it runs. */
    public synchronized CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (mCamera == null) {
            mCamera = createCamera();
            mCamera.setPreviewDisplay(surfaceHolder);
            startPreview();
        }
        return this;
    }

    /** Stops the preview and frees the camera; start opens it again. */
    public synchronized void stop() {
        if (mFrameThread != null) {
            mFrameThread.quit();
            mFrameThread = null;
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.release();
            mCamera = null;
        }
        mDummySurfaceTexture = null;
    }

    /** Stops the camera and frees the detector. */
    public void release() {
        stop();
        mDetector.release();
    }

    public synchronized Camera.Size getPreviewSize() {
        return mPreviewSize;
    }

    /** Sets the flash, one of Camera.Parameters' FLASH_MODE values, on the running camera too. */
    public synchronized void setFlashMode(String mode) {
        mFlashMode = mode;
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    private Camera createCamera() throws IOException {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                cameraId = i;
            }
        }
        if (cameraId < 0) {
            throw new IOException("No camera faces " + mFacing);
        }
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            Camera.Size best = sizes.get(0);
            for (Camera.Size size : sizes) {
                if (Math.abs(size.width - PREVIEW_WIDTH) + Math.abs(size.height - PREVIEW_HEIGHT)
                        < Math.abs(best.width - PREVIEW_WIDTH) + Math.abs(best.height - PREVIEW_HEIGHT)) {
                    best = size;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (mAutoFocus && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        if (mFlashMode != null) {
            parameters.setFlashMode(mFlashMode);
        }
        camera.setParameters(parameters);
        mPreviewSize = camera.getParameters().getPreviewSize();
        return camera;
    }

    /**
     * Each frame comes in one of two buffers and goes to the detector on the frame thread; the
     * buffer returns to the camera once the detector is done. While both are busy the camera
     * drops frames.
     */
    private void startPreview() {
        mFrameThread = new HandlerThread(TAG);
        mFrameThread.start();
        final Handler frameHandler = new Handler(mFrameThread.getLooper());
        final int width = mPreviewSize.width, height = mPreviewSize.height;
        for (int i = 0; i < 2; i++) {
            mCamera.addCallbackBuffer(new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
        }
        mCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, final Camera camera) {
                frameHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mDetector.receiveFrame(new Frame.Builder()
                                    .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21).build());
                        } catch (RuntimeException e) {
                            Log.e(TAG, "The detector failed on a frame", e);
                        }
                        synchronized (CameraSource.this) {
                            if (mCamera == camera) {
                                camera.addCallbackBuffer(data);
                            }
                        }
                    }
                });
            }
        });
        mCamera.startPreview();
    }
}
