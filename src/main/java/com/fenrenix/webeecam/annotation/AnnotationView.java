/*
 * Keeps finished strokes in an offscreen bitmap the size of the view, and keeps the stroke under
 * the finger in a Path that onDraw paints on top. On finger up the path is burned into the bitmap,
 * cleared, and a copy of the bitmap goes to AnnotationManager. clearAnnotation erases both and
 * reports removal. onMeasure shrinks the view to the preview's aspect ratio, and each new size
 * replaces the bitmap with a blank one.
 */
package com.fenrenix.webeecam.annotation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent overlay the user draws on with a finger while annotation mode is on. Each finished
 * stroke is handed to AnnotationManager as a bitmap of the whole drawing.
 */
public class AnnotationView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    /**
     * Committed strokes; null, with its canvas, until the view first gets a non-zero size.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private boolean annotationMode = false;
    /**
     * Zero leaves onMeasure's result unchanged.
     */
    private double aspectRatio = 0;

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(8);
    }

    public boolean getAnnotationStatus() {
        return annotationMode;
    }

    public void setAnnotationMode(boolean enabled) {
        annotationMode = enabled;
    }

    public void setPencilColor(int color) {
        paint.setColor(color);
    }

    /** Width over height of the preview; the overlay keeps it so strokes land on the video. */
    public void setAspectRatio(double ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    public void clearAnnotation() {
        path.reset();
        if (bitmap != null)
            bitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
        // The listener is told of removal even when no bitmap exists yet.
        AnnotationManager.getInstance().notifyRemoved();
    }

    public Bitmap getAnnotationBitmap() {
        if (bitmap == null)
            return null;
        // A copy, so later strokes on this bitmap do not change what the caller holds.
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (aspectRatio > 0 && width > 0 && height > 0) {
            // If the space is wider than the ratio allows, the width is cut; otherwise the height
            // is. For example, 1000 x 500 at ratio 1.78 gives width 888; 800 x 600 at 1.78 gives
            // height 450.
            if (width > height * aspectRatio)
                width = (int) (height * aspectRatio);
            else
                height = (int) (width / aspectRatio);
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // Replacing the bitmap drops the strokes drawn at the old size.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        if (bitmap != null)
            viewCanvas.drawBitmap(bitmap, 0, 0, null);
        // The unfinished stroke is drawn over the committed ones, so it shows while the finger
        // moves.
        viewCanvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches reach the views beneath while drawing is off.
        if (!annotationMode)
            return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                if (canvas != null)
                    canvas.drawPath(path, paint);
                // The path is reset after it is burned in, so onDraw does not paint the stroke
                // twice.
                path.reset();
                AnnotationManager.getInstance().notifyUpdated(getAnnotationBitmap());
                break;
            default:
                // Other actions are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }
}
