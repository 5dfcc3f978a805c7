package com.fenrenix.webeecam.listeners;

/**
 * Taps on the right side controls (RightSideFragment): gallery, record and mic.
 */
public interface CameraControlListener {
    /** mediaType 0 opens the newest image, any other value the newest video. */
    void onGalleryClicked(int mediaType);

    void onRecordToggled(boolean start);

    void onMicToggled(Boolean isMicEnabled);
}
