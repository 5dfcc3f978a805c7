package com.fenrenix.webeecam.listener;

/**
 * Taps on GridListAdapter's items: an image item gives its group and size, an fps item its fps.
 */
public interface GridSelectionListener {
    void showSetting(int setting, int size);

    void onFpsSelected(int fps);
}
