package com.fenvorio.WebeecamSDK;

/**
 * Where a FullFrameRect draws: one corner of the output as an inset, or the whole output.
 */
public enum PreviewCorner {
    TOP_LEFT_CORNER,
    TOP_RIGHT_CORNER,
    BOTTOM_LEFT_CORNER,
    BOTTOM_RIGHT_CORNER,
    FULL_RECTANGLE_VIEW
}
