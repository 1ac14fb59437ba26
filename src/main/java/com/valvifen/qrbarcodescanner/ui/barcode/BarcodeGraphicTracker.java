package com.valvifen.qrbarcodescanner.ui.barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.valvifen.qrbarcodescanner.ui.camera.GraphicOverlay;

/**
 * Follows one barcode: reports it when it first shows and keeps its graphic on the overlay while
 * it stays in view.
 */
public class BarcodeGraphicTracker extends Tracker<Barcode> {
    private final GraphicOverlay<BarcodeGraphic> mOverlay;
    private final BarcodeGraphic mGraphic;
    private final NewDetectionListener mListener;

    public BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic, NewDetectionListener listener) {
        mOverlay = overlay;
        mGraphic = graphic;
        mListener = listener;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        mListener.onNewDetection(item);
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
        mGraphic.updateItem(item);
        mOverlay.add(mGraphic);
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {
        mOverlay.remove(mGraphic);
    }

    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }

    /** Told of each barcode that comes into view. */
    public interface NewDetectionListener {
        void onNewDetection(Barcode barcode);
    }
}
