/*
 * Gives the MultiProcessor one new BarcodeGraphicTracker for each barcode it starts following. All
 * trackers share the overlay and the listener, but each gets a BarcodeGraphic of its own, so every
 * code's outline is added and removed separately.
 */
package com.valvifen.qrbarcodescanner.ui.barcode;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.valvifen.qrbarcodescanner.ui.camera.GraphicOverlay;

/**
 * Makes a tracker, with its graphic in the tracker colour, for each new barcode.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private final GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    private final BarcodeGraphicTracker.NewDetectionListener mListener;
    private final int mTrackerColor;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> graphicOverlay, BarcodeGraphicTracker.NewDetectionListener listener, int trackerColor) {
        mGraphicOverlay = graphicOverlay;
        mListener = listener;
        mTrackerColor = trackerColor;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // The barcode argument is not kept; the tracker receives it later through onNewItem and
        // onUpdate.
        return new BarcodeGraphicTracker(mGraphicOverlay, new BarcodeGraphic(mTrackerColor), mListener);
    }
}
