/*
 * Keeps the latest barcode passed to updateItem and, when drawn, strokes its bounding box with a
 * 4-pixel line in the given colour; mBarcode is volatile since updates and draws may run on
 * different threads.
 */
package com.valvifen.qrbarcodescanner.ui.barcode;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.vision.barcode.Barcode;
import com.valvifen.qrbarcodescanner.ui.camera.GraphicOverlay;

/**
 * Outlines a detected barcode in the tracker colour.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {
    private final Paint mRectPaint = new Paint();
    private volatile Barcode mBarcode;

    public BarcodeGraphic(int color) {
        mRectPaint.setColor(color);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4.0f);
    }

    public void updateItem(Barcode barcode) {
        mBarcode = barcode;
    }

    @Override
    public void draw(Canvas canvas) {
        // Reading the field once means the null check and the drawing use the same barcode.
        Barcode barcode = mBarcode;
        if (barcode != null && barcode.cornerPoints.length > 0) {
            canvas.drawRect(barcode.getBoundingBox(), mRectPaint);
        }
    }
}
