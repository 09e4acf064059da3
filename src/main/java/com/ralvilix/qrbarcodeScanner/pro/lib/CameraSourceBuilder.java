/*
 * Fluent configuration for the scanner's camera. The setters record the context, preview size,
 * frame rate and focus mode. build() creates a BarcodeDetector from the context and a CameraSource
 * from the recorded values, then wraps the builder itself in a CameraEvent. The caller reads back
 * the detector, the source and the scan-square and beep options through that event. setContext
 * must come first, because setAutoFocus, build, isFlashSupported and isBeepEnabled all use the
 * context.
 */
package com.ralvilix.qrbarcodeScanner.pro.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.ralvilix.qrbarcodeScanner.pro.R;
import com.ralvilix.qrbarcodeScanner.pro.utility.CameraSettings;

/**
 * Collects the scanner's camera options; build() makes the barcode detector and the camera source
 * for the back camera.
 */
public class CameraSourceBuilder {
    /**
     * CameraSource truncates this to an int, so the camera is asked for 15 frames per second.
     */
    private static final float REQUESTED_FPS = 15.0f;

    private Context context;
    private int previewWidth, previewHeight;
    /**
     * 0 until setRequestedFps is called, and a 0 is passed to the camera as it is.
     */
    private float requestedFps;
    private String focusMode;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;

    public CameraSourceBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public CameraSourceBuilder setPreviewWidth(int width) {
        previewWidth = width;
        return this;
    }

    public CameraSourceBuilder setPreviewHeight(int height) {
        previewHeight = height;
        return this;
    }

    /**
     * Continuous auto focus while the focus switch of the settings is on.
     */
    public CameraSourceBuilder setAutoFocus() {
        // The setting is read when this method is called. When focus is off, focusMode keeps
        // whatever it held, null by default.
        if (new CameraSettings(context).isFocusEnabled()) {
            focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        }
        return this;
    }

    public CameraSourceBuilder setRequestedFps() {
        requestedFps = REQUESTED_FPS;
        return this;
    }

    /**
     * An empty mode keeps the one chosen so far.
     */
    public CameraSourceBuilder setFocusMode(String mode) {
        if (!mode.equals("")) {
            focusMode = mode;
        }
        return this;
    }

    /**
     * The callback has no methods, so nothing is kept of it.
     */
    public CameraSourceBuilder setCallback(CameraEvent.Callback callback) {
        return this;
    }

    public CameraEvent build() {
        // Each call makes a new detector and source, replacing the fields; the earlier ones are
        // not released here.
        barcodeDetector = new BarcodeDetector.Builder(context).build();
        cameraSource = new CameraSource(barcodeDetector, previewWidth, previewHeight, requestedFps, focusMode);
        return new CameraEvent(this);
    }

    /**
     * Always empty, so there is no text above the square.
     */
    public String getTopText() {
        return "";
    }

    /**
     * Mode 2: a fixed square image marks where to hold the code.
     */
    public int getSquareMode() {
        return 2;
    }

    public int getSquareDrawable() {
        return R.drawable.scan_square;
    }

    public int getSquareDrawableAlt() {
        return R.drawable.scan_square_found;
    }

    /**
     * Checks the device as a whole, not the particular camera opened by CameraSource.
     */
    public boolean isFlashSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public boolean isBeepEnabled() {
        return new CameraSettings(context).isSoundEnabled();
    }

    /**
     * Null until build() runs. getDetector returns this same object typed as a Detector.
     */
    public BarcodeDetector getBarcodeDetector() {
        return barcodeDetector;
    }

    public Detector<Barcode> getDetector() {
        return barcodeDetector;
    }

    public CameraSource getCameraSource() {
        return cameraSource;
    }
}
