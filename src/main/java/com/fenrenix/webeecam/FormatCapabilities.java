package com.fenrenix.webeecam;

/**
 * What the attached camera offers in one format (MJPG or uncompressed): the formats, the preset
 * preview sizes and the still capture sizes. The activity sets the flags; ModeListener lists the
 * options that are set.
 */
public class FormatCapabilities {
    public boolean mjpgAvailable, uncompressedAvailable;
    public boolean vgaPreview, hdPreview, fhdPreview;
    public boolean res320x240, res640x480, res960x540, res1280x720, res1920x1080, res2048x1536,
            res2304x1536, res2688x1520, res2592x1944, res3264x2448, res4096x2160, res3840x2160,
            res4208x3120;
}
