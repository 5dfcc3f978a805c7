package com.fenrenix.webeecam.listeners;

/**
 * The left menu (AdvancedSettingsFragment): opens and closes the menus over the preview, and About.
 */
public interface PreviewCallbacks {
    void onResolutionMenuToggled();

    void onCameraSettingsToggled();

    void onPipMenuToggled();

    void onAboutClicked();
}
