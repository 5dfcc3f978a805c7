package com.fenrenix.webeecam.annotation;

import android.graphics.Bitmap;

/**
 * Hands the drawing of the AnnotationView to whoever records it. One instance per process; the
 * camera controller registers the listener.
 */
public class AnnotationManager {

    private static final AnnotationManager instance = new AnnotationManager();
    private AnnotationListener listener;

    public static AnnotationManager getInstance() {
        return instance;
    }

    public void setListener(AnnotationListener listener) {
        this.listener = listener;
    }

    void notifyUpdated(Bitmap bitmap) {
        if (listener != null)
            listener.onAnnotationUpdated(bitmap);
    }

    void notifyRemoved() {
        if (listener != null)
            listener.onAnnotationRemoved();
    }

    public interface AnnotationListener {
        void onAnnotationRemoved();

        void onAnnotationUpdated(Bitmap bitmap);
    }
}
