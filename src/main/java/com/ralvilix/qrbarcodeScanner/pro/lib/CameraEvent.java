/*
 * Wraps a configured CameraSourceBuilder so its detector, camera source and display options travel
 * together as one object.
 */
package com.ralvilix.qrbarcodeScanner.pro.lib;

/**
 * The camera configuration made by CameraSourceBuilder.build(), handed to MainActivity's
 * onCameraEvent.
 */
public class CameraEvent {
    private final CameraSourceBuilder cameraBuilder;

    public CameraEvent(CameraSourceBuilder cameraBuilder) {
        this.cameraBuilder = cameraBuilder;
    }

    public CameraSourceBuilder getCameraBuilder() {
        return cameraBuilder;
    }

    /**
     * A type with no methods; CameraSourceBuilder.setCallback accepts one and keeps nothing.
     */
    public interface Callback {
    }
}
