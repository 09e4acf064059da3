/*
 * Lifecycle callbacks for one tracked barcode, invoked on CameraSource's frame thread as the
 * detector processes frames. onNewItem reports the first sighting to the listener exactly once per
 * tracked id. Each onUpdate puts the tracker's graphic on the overlay again and moves it to the
 * newest position. onMissing and onDone take the graphic off.
 */
package com.ralvilix.qrbarcodeScanner.pro.lib;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Follows one barcode: a new one is reported to the listener, and its graphic stays on the
 * overlay while the barcode is in view.
 */
public class BarcodeTracker extends Tracker<Barcode> {
    private final GraphicOverlay<BarcodeGraphic> overlay;
    private final BarcodeGraphic graphic;
    private final BarcodeListener listener;

    /**
     * Called on the frame thread, not the UI thread, so an implementation must switch threads
     * before touching views.
     */
    public interface BarcodeListener {
        void onBarcodeDetected(Barcode barcode);
    }

    public BarcodeTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic, BarcodeListener listener) {
        this.overlay = overlay;
        this.graphic = graphic;
        this.listener = listener;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        // No graphic is added here; the box appears with the first onUpdate.
        listener.onBarcodeDetected(item);
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
        // Re-adding on every update does no harm because the overlay keeps a set, and it brings
        // the box back after onMissing removed it.
        overlay.add(graphic);
        graphic.updateItem(item);
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {
        // The tracker keeps its graphic, so a barcode that reappears is drawn again on its next
        // update.
        overlay.remove(graphic);
    }

    @Override
    public void onDone() {
        overlay.remove(graphic);
    }
}
