package com.fenvorio.WebeecamSDK;

/**
 * One UVC control as read from the camera: current, default, minimum, maximum and step values,
 * and whether the camera supports it.
 */
public class CameraControl {
    private int value;
    private int defaultValue;
    private int min;
    private int max;
    private int step;
    private boolean supported;

    public CameraControl(int value, int defaultValue, int min, int max, int step) {
        this.value = value;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public boolean isSupported() {
        return supported;
    }

    /**
     * The app's name for isSupported().
     */
    public boolean isAvailable() {
        return supported;
    }

    public int getValue() {
        return value;
    }

    /**
     * Keeps a value the app has just written to the camera.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public int getDefault() {
        return defaultValue;
    }

    /**
     * The app's name for getDefault().
     */
    public int getDefaultValue() {
        return defaultValue;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getStep() {
        return step;
    }
}
