package com.valvifen.qrbarcodescanner.utils;

import android.support.annotation.NonNull;

/**
 * Holds the {@link BarcodeScannerBuilder} that configures barcode scanning.
 */

public class BarcodeScanner {
    /**
     * Scanner mode where scanner scans all area on camera view
     */
    public static final int SCANNER_MODE_FREE = 1;

    /**
     * Scanner mode where scanner scans only center of the camera view
     */
    public static final int SCANNER_MODE_CENTER = 2;

    /**
     * {@link BarcodeScannerBuilder} instance
     */
    protected final BarcodeScannerBuilder mMaterialBarcodeScannerBuilder;

    /**
     * Creates new instance of {@link BarcodeScanner}
     *
     * @param materialBarcodeScannerBuilder {@link BarcodeScannerBuilder} instance
     */
    public BarcodeScanner(@NonNull BarcodeScannerBuilder materialBarcodeScannerBuilder) {
        // Keeps the builder exactly as passed in, so any later change made through that builder is
        // seen here.
        mMaterialBarcodeScannerBuilder = materialBarcodeScannerBuilder;
    }

    /**
     * Returns the same builder instance given to the constructor.
     */
    public BarcodeScannerBuilder getMaterialBarcodeScannerBuilder() {
        return mMaterialBarcodeScannerBuilder;
    }
}
