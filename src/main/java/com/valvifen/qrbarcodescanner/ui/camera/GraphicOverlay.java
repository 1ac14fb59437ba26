package com.valvifen.qrbarcodescanner.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Draws graphics over the camera preview, scaling them from preview frame coordinates to this
 * view's size.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    private final Set<T> mGraphics = new HashSet<>();
    private int mPreviewWidth, mPreviewHeight;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(T graphic) {
        synchronized (mGraphics) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (mGraphics) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    /** The size of the frames that the graphics' coordinates refer to. */
    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPreviewWidth == 0 || mPreviewHeight == 0) {
            return;
        }
        canvas.scale((float) getWidth() / mPreviewWidth, (float) getHeight() / mPreviewHeight);
        synchronized (mGraphics) {
            for (T graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
    }

    /** Something drawn over the preview, in preview frame coordinates. */
    public abstract static class Graphic {
        public abstract void draw(Canvas canvas);
    }
}
