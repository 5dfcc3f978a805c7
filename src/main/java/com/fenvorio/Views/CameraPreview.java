package com.fenvorio.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The preview area of the screen. It keeps the aspect ratio of the size last set, so the picture
 * is not stretched. WCS.startPreview() needs one to exist.
 */
public class CameraPreview extends SurfaceView {
    /**
     * The preview view last built.
     */
    public static CameraPreview instance;
    private int previewWidth;
    private int previewHeight;
    /**
     * Facing of the phone camera shown with the USB preview, -1 when none.
     */
    private int androidCameraType = -1;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
    }

    /**
     * May be called from any thread; the layout pass is posted to the view's thread.
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        post(this::requestLayout);
    }

    public void onAndroidPreviewChanged(boolean started, int cameraType) {
        androidCameraType = started ? cameraType : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (previewWidth == 0 || previewHeight == 0 || width == 0 || height == 0) return;
        // Fit the largest box of the preview's ratio inside the space given.
        if (width * previewHeight > height * previewWidth) {
            width = height * previewWidth / previewHeight;
        } else {
            height = width * previewHeight / previewWidth;
        }
        setMeasuredDimension(width, height);
    }
}
