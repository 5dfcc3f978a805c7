package com.fenrenix.webeecam.listeners;

/**
 * The camera settings menu (CameraSettingsFragment): control values, reset and app info.
 */
public interface CameraListener {
    /** A value while the seek bar or a +/- button moves. */
    void onUvcValueChanged(int setting, int value);

    /** The last value when the seek bar is released. */
    void onUvcControlChanged(int setting, int value);

    void onRestoreDefaults();

    void onAboutClicked();
}
