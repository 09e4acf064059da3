/*
 * Stand-in for Google Play services' vision Frame: an NV21 camera image or a bitmap handed to a
 * Detector.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Frame {
    private ByteBuffer imageData;
    private Bitmap bitmap;
    private final Metadata metadata = new Metadata();

    public ByteBuffer getGrayscaleImageData() {
        return imageData;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public static class Metadata {
        private int width, height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class Builder {
        private final Frame frame = new Frame();

        /** Only ImageFormat.NV21 is taken, as on the real API. */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            // The format argument is ignored here and any value is accepted; the real builder
            // rejects formats it does not support.
            frame.imageData = data;
            frame.metadata.width = width;
            frame.metadata.height = height;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            frame.metadata.width = bitmap.getWidth();
            frame.metadata.height = bitmap.getHeight();
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
