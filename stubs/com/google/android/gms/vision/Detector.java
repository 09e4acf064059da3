/*
 * Stand-in for Google Play services' vision Detector: detect() finds the items in one frame, and
 * receiveFrame() hands them to the processor.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public void receiveFrame(Frame frame) {
        Detections<T> detections = new Detections<>(detect(frame));
        synchronized (this) {
            if (processor != null) {
                processor.receiveDetections(detections);
            }
        }
    }

    public synchronized void setProcessor(Processor<T> processor) {
        if (this.processor != null) {
            this.processor.release();
        }
        this.processor = processor;
    }

    public synchronized void release() {
        setProcessor(null);
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        /**
         * Holds only the items; the real Detections also carries the frame's metadata and whether
         * the detector is operational.
         */
        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
