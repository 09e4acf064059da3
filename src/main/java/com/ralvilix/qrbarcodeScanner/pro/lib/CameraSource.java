/*
 * Drives the back camera through the android.hardware.Camera API and feeds its preview to a Vision
 * Detector. start opens the camera and sets the supported preview size nearest the request, NV21,
 * the frame rate, focus and any remembered flash mode. It then installs a callback that wraps each
 * frame in a Frame and submits it to a one-thread executor. stop detaches the callback and frees
 * the camera and executor so start can run again. release additionally frees the detector. start,
 * stop and setFlashMode are synchronized on the instance.
 */
package com.ralvilix.qrbarcodeScanner.pro.lib;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Owns the back camera. Every preview frame goes to the detector on a worker thread; frames that
 * come while the worker is busy are dropped.
 */
public class CameraSource {
    private final Detector<?> detector;
    private final int requestedWidth, requestedHeight;
    private final float requestedFps;
    private final String focusMode;
    /**
     * Not final: setFlashMode changes it and every later start applies it again.
     */
    private String flashMode;
    private Camera camera;
    /**
     * The size the camera actually uses, read back after setParameters. Both are 0 before the
     * first start. CameraSourcePreview passes them to the overlay for scaling.
     */
    private int previewWidth, previewHeight;
    private ThreadPoolExecutor frameExecutor;

    public CameraSource(Detector<?> detector, int width, int height, float fps, String focusMode) {
        this.detector = detector;
        requestedWidth = width;
        requestedHeight = height;
        requestedFps = fps;
        this.focusMode = focusMode;
    }

    /**
     * Starts the preview without a display. Nothing happens while the camera is already started.
     */
    public CameraSource start() throws IOException {
        return start(null);
    }

    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        // A second start is a no-op that returns at once. Only stop nulls the camera and allows a
        // restart.
        if (camera != null) {
            return this;
        }
        camera = openBackCamera();
        Camera.Parameters parameters = camera.getParameters();
        // Returns null when the camera lists no sizes; the camera's default size is then kept.
        Camera.Size size = closestPreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        // The API takes an int, so 15.0f becomes 15 and any fraction is dropped.
        parameters.setPreviewFrameRate((int) requestedFps);
        // The mode is set only when the camera lists it; otherwise the camera's own focus mode
        // stays.
        if (focusMode != null && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (flashMode != null) {
            parameters.setFlashMode(flashMode);
        }
        camera.setParameters(parameters);
        // Read back from the camera rather than taken from size, because size may be null and the
        // default then applies.
        previewWidth = camera.getParameters().getPreviewSize().width;
        previewHeight = camera.getParameters().getPreviewSize().height;

        // One worker and a queue of one: while one frame is being detected a single frame may
        // wait, and DiscardPolicy silently drops any further frame. Detection therefore lags by at
        // most one frame instead of piling up.
        frameExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(1), new ThreadPoolExecutor.DiscardPolicy());
        // Copied into finals so this start's callback keeps using its own executor and sizes even
        // after a later start replaces the fields.
        final ThreadPoolExecutor executor = frameExecutor;
        final int width = previewWidth, height = previewHeight;
        if (holder != null) {
            camera.setPreviewDisplay(holder);
        }
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // ByteBuffer.wrap shares the callback's array without copying. The stated
                        // dimensions must be the negotiated preview size for the NV21 data to be
                        // read correctly.
                        detector.receiveFrame(new Frame.Builder()
                                .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21)
                                .build());
                    }
                });
            }
        });
        camera.startPreview();
        return this;
    }

    private Camera openBackCamera() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first camera facing back. If there is none, the IOException reaches callers
        // like any other start failure.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return Camera.open(id);
            }
        }
        throw new IOException("No back camera");
    }

    /**
     * Picks the size with the smallest sum of width and height differences. For a request of
     * 1000x700, 1280x720 scores 280+20=300 and beats 640x480 at 360+220=580. Ties keep the earlier
     * entry because the test is strict, and a null or empty list gives null.
     */
    private Camera.Size closestPreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || distance(size) < distance(best)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
    }

    /**
     * The mode is set on the open camera and kept for the next start.
     */
    public synchronized void setFlashMode(String mode) {
        // The mode is stored even when no camera is open, so the next start uses it.
        flashMode = mode;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public synchronized void stop() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame arrives for a
            // released camera. shutdown() still lets an already queued frame finish.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            frameExecutor.shutdown();
        }
    }

    /**
     * Not synchronized itself, but stop() is. After the detector is released, a later start would
     * feed frames to a released detector.
     */
    public void release() {
        stop();
        detector.release();
    }

    /**
     * Meaningful only after a successful start; 0 before it.
     */
    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }
}
