/*
 * Stand-in for Mobile Vision's com.google.android.gms.vision.Frame, which no registry serves: an
 * image for a Detector, either a Bitmap or camera data in NV21, whose first width * height bytes
 * are the luminance.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Frame {
    private Bitmap bitmap;
    private ByteBuffer imageData;
    private int width, height;

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The camera data, or null for a bitmap frame. */
    public ByteBuffer getGrayscaleImageData() {
        return imageData;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            frame.width = bitmap.getWidth();
            frame.height = bitmap.getHeight();
            return this;
        }

        /** Only android.graphics.ImageFormat.NV21 data is read. */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.imageData = data;
            frame.width = width;
            frame.height = height;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
