package com.fenvorio.WebeecamSDK;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * An EGL surface of an EglCore's context. Built with a size it is an off-screen surface: the
 * render thread draws frames and captures into one.
 */
public class WindowEglSurface {
    protected final EglCore eglCore;
    protected final EGLSurface eglSurface;
    private int width;
    private int height;

    public WindowEglSurface(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        this.width = width;
        this.height = height;
        eglSurface = eglCore.createOffscreenSurface(width, height);
    }

    protected WindowEglSurface(EglCore eglCore, Object surface) {
        this.eglCore = eglCore;
        eglSurface = eglCore.createWindowSurface(surface);
    }

    /**
     * Makes this the surface that the context draws into.
     */
    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    /**
     * Ends the frame drawn into this surface.
     */
    public void swapBuffers() {
        eglCore.swapBuffers(eglSurface);
    }

    /**
     * Writes what was drawn into this surface to the file as a JPEG, frees the surface (also when
     * the write fails) and reports the file's path through the callback's onImageSaved.
     */
    public void saveFrame(File file, WCS.WcsCallback callback) throws IOException {
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.copyPixelsFromBuffer(pixels);
        // GL rows run bottom to top.
        Matrix flip = new Matrix();
        flip.preScale(1, -1);
        Bitmap image = Bitmap.createBitmap(frame, 0, 0, width, height, flip, false);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            eglCore.releaseSurface(eglSurface);
        }
        if (callback != null) callback.onImageSaved(file.getPath());
    }
}
