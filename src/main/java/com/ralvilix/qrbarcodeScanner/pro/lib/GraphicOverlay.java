/*
 * A View holding a set of Graphic objects and the camera preview size. Trackers add and remove
 * graphics from the detector thread while onDraw iterates them on the UI thread, so every access
 * to the set locks it, and each change posts an invalidate. Graphics map preview pixels to view
 * pixels through scaleX and scaleY, using the size given to setPreviewSize.
 */
package com.ralvilix.qrbarcodeScanner.pro.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Draws graphics over the camera preview, scaled from preview coordinates to view coordinates.
 * Graphics are added and removed from the detector's thread.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    /**
     * A HashSet, so adding the same graphic twice keeps one copy; its drawing order is
     * unspecified.
     */
    private final Set<T> graphics = new HashSet<>();
    /**
     * Both stay 0 until setPreviewSize, which makes the scale methods return coordinates
     * unchanged.
     */
    private int previewWidth, previewHeight;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float scaleX(float x) {
            // Float arithmetic: with a preview width of 1280 and a view width of 1080, x=640
            // becomes 640*1080/1280=540. A preview width of 0 leaves x as it is, so nothing is
            // divided by zero.
            return overlay.previewWidth == 0 ? x : x * overlay.getWidth() / overlay.previewWidth;
        }

        public float scaleY(float y) {
            return overlay.previewHeight == 0 ? y : y * overlay.getHeight() / overlay.previewHeight;
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public void add(T graphic) {
        synchronized (graphics) {
            graphics.add(graphic);
        }
        // postInvalidate works from non-UI threads, so trackers can call add and remove directly.
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (graphics) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (graphics) {
            // Drawing under the same lock keeps a tracker from changing the set during iteration.
            for (T graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
