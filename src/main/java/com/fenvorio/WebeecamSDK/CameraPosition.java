package com.fenvorio.WebeecamSDK;

/**
 * Where WCS.setCameraPosition() puts the inset preview.
 */
public enum CameraPosition {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
