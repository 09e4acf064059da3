/*
 * Keeps the latest Barcode that its tracker pushes from the detector thread and strokes a green
 * 4-pixel outline of its bounding box on the UI thread. Preview coordinates are mapped to view
 * pixels through the overlay's scaleX and scaleY.
 */
package com.ralvilix.qrbarcodeScanner.pro.lib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Draws the bounding box of one detected barcode.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {
    private final Paint paint = new Paint();
    /**
     * Volatile because updateItem writes it on the detector thread while draw reads it on the UI
     * thread.
     */
    private volatile Barcode barcode;

    public BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0f);
    }

    public void updateItem(Barcode barcode) {
        this.barcode = barcode;
        // This invalidates the whole overlay, so every graphic is redrawn.
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Reads the field once so all four edges come from the same barcode. It stays null until
        // the first update, and nothing is drawn while it is null.
        Barcode current = barcode;
        if (current != null) {
            Rect box = current.getBoundingBox();
            canvas.drawRect(scaleX(box.left), scaleY(box.top), scaleX(box.right), scaleY(box.bottom), paint);
        }
    }
}
