/*
 * Keeps one simulated camera in static fields guarded by the class monitor, so the
 * Robolectric-routed calls and the frame thread see the same state. The calls must come in order:
 * open the device, set a preview surface, choose one of the listed modes, then start streaming.
 * The daemon frame thread posts frames under the same monitor and calls notifyAll. That wakes a
 * recording frame copy that waits on the monitor for about one frame interval, e.g. 33 ms at 30
 * fps.
 */
package com.fenvorio.WebeecamSDK;

import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;

/**
 * A stand-in for the native layer of WCS (the "wrapper" library, the UVC driver that talks to the
 * USB camera), which can't be had here. Robolectric routes each native method of WCS to the static
 * method of the same name here. It simulates one UVC camera: opened and closed by device id,
 * configured to one of its modes, streaming frames to the Surface it was given at the configured
 * rate (through that Surface's SurfaceTexture frame listener), and holding its control values.
 * Return codes are the ones WCS tests: 1 device not opened, 3 no surface, WcsError codes else.
 * The SDK's hidden strings are neutral tokens here, and there is no licence key.
 */
@Implements(WCS.class)
public class ShadowWCS {
    private static final int NOT_OPENED = 1;
    private static final int NO_SURFACE = 3;
    /**
     * Streaming modes: native format code (MJPG 1, YUY2 0), width, height, fps.
     */
    private static final int[][] MODES = {
            {1, 640, 480, 30}, {1, 640, 480, 15}, {1, 1280, 720, 30}, {1, 1920, 1080, 30}, {1, 1920, 1080, 15},
            {0, 640, 480, 30}, {0, 1280, 720, 10}};
    /**
     * Controls in WCS's ControlType order as current, default, min, max, step; null for the ones this
     * camera lacks (pan and tilt).
     */
    private static final int[][] CONTROLS = {
            {128, 128, 0, 255, 1}, {128, 128, 0, 255, 1}, {128, 128, 0, 255, 1}, {0, 0, -180, 180, 1},
            {1, 1, 0, 1, 1}, {4600, 4600, 2800, 6500, 10}, {100, 100, 100, 300, 1}, {0, 0, 0, 255, 1},
            {128, 128, 0, 255, 1}, {0, 0, 0, 1, 1}, {156, 156, 3, 2047, 1}, {2, 2, 1, 8, 1},
            {1, 1, 0, 1, 1}, {0, 0, 0, 255, 5}, {100, 100, 100, 500, 1}, null, null};

    private static int openId;
    private static int[][] controls;
    private static Surface surface;
    private static int[] mode;
    private static volatile Thread frameThread;
    private static int framesSent;

    static {
        reset();
    }

    /**
     * Unplugs the simulated camera's state: closed, unconfigured, controls at their defaults.
     */
    public static synchronized void reset() {
        stopFrames();
        openId = 0;
        surface = null;
        mode = null;
        controls = new int[CONTROLS.length][];
        for (int i = 0; i < CONTROLS.length; i++) controls[i] = CONTROLS[i] == null ? null : CONTROLS[i].clone();
    }

    private static int[] read(int control, int deviceId) {
        if (deviceId != openId || openId == 0) return new int[]{0, 0, 0, 0, 0, 1, 0};
        int[] value = controls[control];
        if (value == null) return new int[]{0, 0, 0, 0, 0, 0, WcsError.WCS_ERROR_PIPE.getCode()};
        return new int[]{value[0], value[1], value[2], value[3], value[4], 0, 0};
    }

    private static int write(int control, int deviceId, int newValue) {
        if (deviceId != openId || openId == 0) return NOT_OPENED;
        int[] value = controls[control];
        if (value == null) return WcsError.WCS_ERROR_PIPE.getCode();
        if (newValue < value[2] || newValue > value[3]) return WcsError.WCS_ERROR_INVALID_PARAMETER.getCode();
        value[0] = newValue;
        return 0;
    }

    /**
     * Hands one frame to the surface: its SurfaceTexture's frame listener runs.
     */
    private static void postFrame() {
        SurfaceTexture texture = surface == null ? null : Shadow.<ShadowSurface>extract(surface).getSurfaceTexture();
        if (texture != null) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        }
        framesSent++;
        ShadowWCS.class.notifyAll();
    }

    private static void startFrames() {
        framesSent = 0;
        long interval = 1000 / mode[3];
        frameThread = new Thread(() -> {
            try {
                while (Thread.currentThread() == frameThread) {
                    synchronized (ShadowWCS.class) {
                        postFrame();
                    }
                    Thread.sleep(interval);
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, "simulated UVC camera");
        frameThread.setDaemon(true);
        frameThread.start();
    }

    private static void stopFrames() {
        Thread thread = frameThread;
        frameThread = null;
        if (thread != null) thread.interrupt();
    }

    private static boolean streaming() {
        return frameThread != null;
    }

    @Implementation protected static int setNativeLog(boolean enableLog) { return 0; }

    @Implementation
    protected static synchronized int nativeSetPreviewDisplay(int deviceId, Surface newSurface) {
        if (deviceId != openId || openId == 0) return NOT_OPENED;
        if (newSurface == null) return NO_SURFACE;
        surface = newSurface;
        return 0;
    }

    @Implementation protected static synchronized int[] nativeGetBrightness(int deviceId) { return read(0, deviceId); }
    @Implementation protected static synchronized int[] nativeGetContrast(int deviceId) { return read(1, deviceId); }
    @Implementation protected static synchronized int[] nativeGetSaturation(int deviceId) { return read(2, deviceId); }
    @Implementation protected static synchronized int[] nativeGetHue(int deviceId) { return read(3, deviceId); }
    @Implementation protected static synchronized int[] nativeGetAutoWhiteBalance(int deviceId) { return read(4, deviceId); }
    @Implementation protected static synchronized int[] nativeGetManualWhiteBalance(int deviceId) { return read(5, deviceId); }
    @Implementation protected static synchronized int[] nativeGetGamma(int deviceId) { return read(6, deviceId); }
    @Implementation protected static synchronized int[] nativeGetGain(int deviceId) { return read(7, deviceId); }
    @Implementation protected static synchronized int[] nativeGetSharpness(int deviceId) { return read(8, deviceId); }
    @Implementation protected static synchronized int[] nativeGetBackLight(int deviceId) { return read(9, deviceId); }
    @Implementation protected static synchronized int[] nativeGetAbsoluteExposure(int deviceId) { return read(10, deviceId); }
    @Implementation protected static synchronized int[] nativeGetAutoExposure(int deviceId) { return read(11, deviceId); }
    @Implementation protected static synchronized int[] nativeGetAutoFocus(int deviceId) { return read(12, deviceId); }
    @Implementation protected static synchronized int[] nativeGetManualFocus(int deviceId) { return read(13, deviceId); }
    @Implementation protected static synchronized int[] nativeGetZoom(int deviceId) { return read(14, deviceId); }
    @Implementation protected static synchronized int[] nativeGetPan(int deviceId) { return read(15, deviceId); }
    @Implementation protected static synchronized int[] nativeGetTilt(int deviceId) { return read(16, deviceId); }

    @Implementation
    protected static synchronized int nativeOpenDevice(int deviceId, int vid, int pid, int fd, int busnum, int devaddr,
                                                       String usbFs) {
        openId = deviceId;
        return 0;
    }

    @Implementation
    protected static synchronized String nativeGetProperty(int deviceId) {
        if (deviceId != openId || openId == 0) return "ERROR: device not opened";
        StringBuilder json = new StringBuilder("[");
        for (int[] m : MODES) {
            if (json.length() > 1) json.append(',');
            json.append(String.format("{\"FORMAT\":\"%s\",\"WIDTH\":%d,\"HEIGHT\":%d,\"FPS\":%d}",
                    m[0] == 1 ? "MJPG" : "YUY2", m[1], m[2], m[3]));
        }
        return json.append(']').toString();
    }

    @Implementation
    protected static synchronized int nativeCloseDevice(int deviceId) {
        if (deviceId != openId || openId == 0) return NOT_OPENED;
        stopFrames();
        openId = 0;
        surface = null;
        mode = null;
        return 0;
    }

    @Implementation protected static synchronized int nativeSetBrightness(int deviceId, int val) { return write(0, deviceId, val); }
    @Implementation protected static synchronized int nativeSetContrast(int deviceId, int val) { return write(1, deviceId, val); }
    @Implementation protected static synchronized int nativeSetSaturation(int deviceId, int val) { return write(2, deviceId, val); }
    @Implementation protected static synchronized int nativeSetHue(int deviceId, int val) { return write(3, deviceId, val); }
    @Implementation protected static synchronized int nativeSetAutoWhiteBalance(int deviceId, int val) { return write(4, deviceId, val); }
    @Implementation protected static synchronized int nativeSetManualWhiteBalance(int deviceId, int val) { return write(5, deviceId, val); }
    @Implementation protected static synchronized int nativeSetGamma(int deviceId, int val) { return write(6, deviceId, val); }
    @Implementation protected static synchronized int nativeSetGain(int deviceId, int val) { return write(7, deviceId, val); }
    @Implementation protected static synchronized int nativeSetSharpness(int deviceId, int val) { return write(8, deviceId, val); }
    @Implementation protected static synchronized int nativeSetBackLight(int deviceId, int val) { return write(9, deviceId, val); }
    @Implementation protected static synchronized int nativeSetAbsoluteExposure(int deviceId, int val) { return write(10, deviceId, val); }
    @Implementation protected static synchronized int nativeSetAutoExposure(int deviceId, int val) { return write(11, deviceId, val); }
    @Implementation protected static synchronized int nativeSetAutoFocus(int deviceId, int val) { return write(12, deviceId, val); }
    @Implementation protected static synchronized int nativeSetManualFocus(int deviceId, int val) { return write(13, deviceId, val); }
    @Implementation protected static synchronized int nativeSetZoom(int deviceId, int val) { return write(14, deviceId, val); }
    @Implementation protected static synchronized int nativeSetPan(int deviceId, int val) { return write(15, deviceId, val); }
    @Implementation protected static synchronized int nativeSetTilt(int deviceId, int val) { return write(16, deviceId, val); }

    /**
     * A neutral token in place of the SDK's hidden string.
     */
    @Implementation protected static String nativeGetString(int id) { return "wcs.token." + id; }

    /**
     * 1 while streaming, 0 otherwise.
     */
    @Implementation
    protected static synchronized int nativeIsStreaming(int deviceId) {
        return deviceId == openId && streaming() ? 1 : 0;
    }

    @Implementation protected static synchronized int nativeGetIsFramesReceived() { return streaming() && framesSent > 0 ? 1 : 0; }

    @Implementation
    protected static synchronized int nativeSetResolutionForDisplay(int deviceId, int width, int height, int fps, int format) {
        if (deviceId != openId || openId == 0) return NOT_OPENED;
        if (surface == null) return NO_SURFACE;
        for (int[] m : MODES) {
            if (m[0] == format && m[1] == width && m[2] == height && m[3] == fps) {
                mode = m;
                return 0;
            }
        }
        return WcsError.WCS_ERROR_INVALID_RESOLUTION.getCode();
    }

    @Implementation
    protected static synchronized int nativeStartStreaming(int deviceId) {
        if (deviceId != openId || openId == 0) return NOT_OPENED;
        if (mode == null) return WcsError.WCS_ERROR_DEVICE_UNCONFIGURED.getCode();
        if (!streaming()) startFrames();
        return 0;
    }

    @Implementation
    protected static synchronized int nativeStopStreaming(int deviceId) {
        if (deviceId != openId || openId == 0) return NOT_OPENED;
        stopFrames();
        return 0;
    }

    /**
     * Copies a frame for a snapshot: one more frame goes to the surface at once.
     */
    @Implementation
    protected static synchronized int nativeFrameCopyRequiredForSnap() {
        if (streaming()) postFrame();
        return 0;
    }

    /**
     * Copies a frame for the recording: waits for the camera's next frame.
     */
    @Implementation
    protected static synchronized int nativeFrameCopyRequiredForRecord() {
        try {
            ShadowWCS.class.wait(mode == null ? 100 : 1000 / mode[3]);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    @Implementation protected static synchronized int nativeGetFPS() { return streaming() ? mode[3] : 0; }

    /**
     * 2, high speed (USB 2), for the open camera; 0, unknown, otherwise.
     */
    @Implementation protected static synchronized int nativeGetDeviceSpeed(int deviceId) { return deviceId == openId && openId != 0 ? 2 : 0; }

    /**
     * No licence key here.
     */
    @Implementation protected static String nativeKey() { return null; }

    /**
     * A stand-in for Android's native USB id function (libusbhost), which Robolectric lacks: a
     * device named /dev/bus/usb/BBB/DDD has the id BBB * 1000 + DDD.
     */
    @Implements(UsbDevice.class)
    public static class UsbDeviceIds {
        @Implementation
        protected static int native_get_device_id(String name) {
            String[] parts = name.split("/");
            return Integer.parseInt(parts[parts.length - 2]) * 1000 + Integer.parseInt(parts[parts.length - 1]);
        }
    }
}
