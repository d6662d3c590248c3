// Stand-in for the Google Play services vision detector (a camera device): hands what the stand-in
// CameraSource sees, as one detection, to the processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    /** The item this detector finds in a picture showing the given text. */
    protected abstract T detect(String seen);

    void receive(String seen) {
        if (processor != null) {
            SparseArray<T> items = new SparseArray<>();
            items.append(0, detect(seen));
            processor.receiveDetections(new Detections<T>(items));
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
