package com.fenrenix.webeecam.listeners;

/**
 * The resolution menu (ModeListener): preview sizes 20-22, capture sizes 31-45, formats 50/51
 * and the frame rate.
 */
public interface FormatCallbacks {
    void onResolutionSelected(int res);

    void onFpsSelected(int fps);
}
