/*
 * A MultiProcessor calls this factory once for every newly seen barcode id. Each call yields a
 * BarcodeTracker with a fresh BarcodeGraphic, all sharing one overlay and one listener, so several
 * codes in view each get their own box.
 */
package com.ralvilix.qrbarcodeScanner.pro.lib;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes a BarcodeTracker, with its own graphic, for each barcode the detector finds.
 */
public class BarcodeProcessor implements MultiProcessor.Factory<Barcode> {
    private final GraphicOverlay<BarcodeGraphic> overlay;
    private final BarcodeTracker.BarcodeListener listener;

    /**
     * The trackers need nothing of the detector, which the caller passes along.
     */
    public BarcodeProcessor(GraphicOverlay<BarcodeGraphic> overlay, BarcodeTracker.BarcodeListener listener, Detector<Barcode> detector) {
        this.overlay = overlay;
        this.listener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // The first barcode is not used here; the tracker receives the barcode in its own
        // callbacks.
        return new BarcodeTracker(overlay, new BarcodeGraphic(overlay), listener);
    }
}
