package com.fenrenix.webeecam;

import android.widget.Toast;

/**
 * App-wide state shared by the activity, its fragments, the adapter and the camera controller.
 * Static, so it outlives any one activity.
 */
public class AppSettings {
    /** Folder under DCIM that snapshots and recordings are saved to. */
    public static String appFolderName = "Webeecam";
    public static String dcimPath;
    public static Toast toast;
    /** 80 for normal mode, 81 for advanced mode. */
    public static int appMode;
    /** 70 for capture mode, 71 for video mode. */
    public static int cameraMode = 70;
    /** 64 while the USB camera is the main preview, 65 while the phone camera is. */
    public static int previewSource = 64;
    public static int androidCameraId = 1;
    public static int androidPreviewWidth;
    public static int androidPreviewHeight;
    public static int currentFps;
    public static boolean isCapturing;
    public static boolean isRecording;
    public static boolean isRecordingStarted;
    public static boolean isPaused;
    public static boolean isMicOff;
    public static boolean pipEnabled;
    public static boolean deviceInitialized;
    public static boolean permissionRequested;
    /** Screen diagonal and text scale, set by the launcher from the display metrics. */
    public static double screenSizeInches;
    public static float scaledDensity;
}
