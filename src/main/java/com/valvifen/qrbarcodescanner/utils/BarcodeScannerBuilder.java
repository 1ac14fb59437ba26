/*
 * Each with method sets one field and returns this, so calls chain. build then makes a fresh
 * BarcodeDetector and a CameraSource fed by it from the facing and autofocus chosen so far, and
 * hands the whole builder to BarcodeScanner, which reads the remaining settings through the
 * getters. A setting changed after build does not reach the camera source already made, and a
 * second build replaces both objects.
 */
package com.valvifen.qrbarcodescanner.utils;

import android.app.Activity;
import android.graphics.Color;

import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.valvifen.qrbarcodescanner.R;
import com.valvifen.qrbarcodescanner.ui.camera.CameraSource;

/**
 * Keeps the scanner's settings; {@link #build()} makes the barcode detector and the camera source
 * that feeds it.
 */
public class BarcodeScannerBuilder {
    private final Activity mActivity;
    private boolean mEnableAutoFocus;
    private boolean mBleepEnabled;
    /**
     * Back-facing is also the default, so withBackfacingCamera only restates it.
     */
    private int mFacing = CameraSource.CAMERA_FACING_BACK;
    private int mScannerMode = BarcodeScanner.SCANNER_MODE_FREE;
    private int mTrackerResourceID = R.drawable.scan_square;
    private int mTrackerDetectedResourceID = R.drawable.scan_square_detected;
    private String mText = "";
    /**
     * No method here changes the tracker colour.
     */
    private int mTrackerColor = Color.parseColor("#F44336");
    /**
     * Both stay null until build is called.
     */
    private BarcodeDetector mBarcodeDetector;
    private CameraSource mCameraSource;

    public BarcodeScannerBuilder(Activity activity) {
        mActivity = activity;
    }

    public BarcodeScannerBuilder withEnableAutoFocus(boolean enableAutoFocus) {
        mEnableAutoFocus = enableAutoFocus;
        return this;
    }

    public BarcodeScannerBuilder withBleepEnabled(boolean bleepEnabled) {
        mBleepEnabled = bleepEnabled;
        return this;
    }

    public BarcodeScannerBuilder withBackfacingCamera() {
        mFacing = CameraSource.CAMERA_FACING_BACK;
        return this;
    }

    /** Scans the centre of the view, shown by a square that changes when a code is found. */
    public BarcodeScannerBuilder withCenterTracker() {
        mScannerMode = BarcodeScanner.SCANNER_MODE_CENTER;
        return this;
    }

    public BarcodeScannerBuilder withText(String text) {
        mText = text;
        return this;
    }

    public BarcodeScanner build() {
        // The detector is built with the Builder's defaults, with no barcode formats named.
        mBarcodeDetector = new BarcodeDetector.Builder(mActivity).build();
        // Autofocus and facing are read only here, so their setters must be called before build.
        mCameraSource = new CameraSource(mBarcodeDetector, mFacing, mEnableAutoFocus);
        return new BarcodeScanner(this);
    }

    public boolean isBleepEnabled() {
        return mBleepEnabled;
    }

    public int getScannerMode() {
        return mScannerMode;
    }

    public int getTrackerResourceID() {
        return mTrackerResourceID;
    }

    public int getTrackerDetectedResourceID() {
        return mTrackerDetectedResourceID;
    }

    public String getText() {
        return mText;
    }

    public int getTrackerColor() {
        return mTrackerColor;
    }

    public BarcodeDetector getBarcodeDetector() {
        return mBarcodeDetector;
    }

    public CameraSource getCameraSource() {
        return mCameraSource;
    }
}
