// Stand-in for the Google Play services camera source (a camera device): start "sees" the QR text of
// the system property dop.camera.qr (when set) and hands it, as one detection, to the detector's
// processor on the main thread. It holds the opened android.hardware.Camera in a private field, where
// the app reaches it by reflection for the torch.
package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {
    private final Detector<?> detector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private Runnable delivery;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
        }
        final String seen = System.getProperty("dop.camera.qr");
        if (seen != null) {
            stopDelivery();
            delivery = new Runnable() {
                @Override
                public void run() {
                    detector.receive(seen);
                }
            };
            handler.post(delivery);
        }
        return this;
    }

    public void stop() {
        stopDelivery();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** Stops the camera and releases the detector underneath. */
    public void release() {
        stop();
        detector.release();
    }

    private void stopDelivery() {
        if (delivery != null) {
            handler.removeCallbacks(delivery);
        }
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
