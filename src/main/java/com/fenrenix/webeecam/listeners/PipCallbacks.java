package com.fenrenix.webeecam.listeners;

/**
 * The picture-in-picture menu (GalleryListener): on/off, corners 73-76, switch phone camera 77,
 * swap main and inset 78.
 */
public interface PipCallbacks {
    void onPipToggled(boolean enabled);

    void onPipAction(int action);
}
