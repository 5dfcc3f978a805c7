package com.fenrenix.webeecam.listeners;

/**
 * The annotation menu (AnnotationFragment): on/off, pencil colours 85-89 and clear.
 */
public interface AnnotationCallbacks {
    void onAnnotationToggled();

    void onPencilColorSelected(int color);

    void onAnnotationCleared();
}
