package com.fenvorio.WebeecamSDK;

/**
 * One streaming mode of the camera: format name (e.g. MJPG), size and frame rate.
 */
public class VideoProperty {
    private String format;
    private int width;
    private int height;
    private int fps;

    public VideoProperty(String format, int width, int height, int fps) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public String getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }
}
