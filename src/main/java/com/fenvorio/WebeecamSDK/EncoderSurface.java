package com.fenvorio.WebeecamSDK;

import android.view.Surface;

/**
 * The EGL window surface over the video encoder's input Surface: each frame ended in it is
 * encoded.
 */
public class EncoderSurface extends WindowEglSurface {
    private Surface surface;
    private boolean releaseSurface;

    public EncoderSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore, surface);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    /**
     * Stamps the next frame ended with this time, in nanoseconds.
     */
    public void setPresentationTime(long nanoseconds) {
        eglCore.setPresentationTime(eglSurface, nanoseconds);
    }

    /**
     * Frees the EGL surface and, if asked at construction, the encoder's Surface.
     */
    public void release() {
        eglCore.releaseSurface(eglSurface);
        if (releaseSurface && surface != null) surface.release();
    }
}
