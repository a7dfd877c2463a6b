package com.telrania.blendcollage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView of the erase screen. Its image matrix is only a scale and a translation, so a bitmap
 * pixel p shows at p * getCurrentZoom() + getTransForm() in view coordinates. A new image, a new
 * size and resetZoom fit the whole image centred in the view; two fingers then zoom about their
 * midpoint and pan with it.
 */
public class EraseImageView extends ImageView {

    /**
     * The one image matrix; getTransForm and getCurrentZoom read it, so every change must also go
     * through setImageMatrix.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array shared by both getters, so neither allocates on each call.
     */
    private final float[] mValues = new float[9];
    private boolean mIsZooming;
    private float mPrevSpan;
    private float mPrevFocusX;
    private float mPrevFocusY;

    public EraseImageView(Context context) {
        super(context);
        // With the MATRIX scale type ImageView draws with the matrix given; any other type would
        // replace the fit and the zoom.
        setScaleType(ScaleType.MATRIX);
    }

    public EraseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public EraseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    /**
     * Fits the image inside the view, centred. Before there is an image or a size the matrix is
     * left as the identity, and the fit is made once both are there.
     */
    public void resetZoom() {
        mMatrix.reset();
        Drawable drawable = getDrawable();
        if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            float imageWidth = drawable.getIntrinsicWidth();
            float imageHeight = drawable.getIntrinsicHeight();
            // The smaller ratio, so the whole image fits. A 2000x1000 image in a 1000x1000 view
            // gets scale 0.5, shows as 1000x500, and is moved down by 250 to centre it.
            float scale = Math.min(getWidth() / imageWidth, getHeight() / imageHeight);
            mMatrix.postScale(scale, scale);
            mMatrix.postTranslate((getWidth() - imageWidth * scale) / 2, (getHeight() - imageHeight * scale) / 2);
        }
        setImageMatrix(mMatrix);
    }

    public PointF getTransForm() {
        mMatrix.getValues(mValues);
        return new PointF(mValues[Matrix.MTRANS_X], mValues[Matrix.MTRANS_Y]);
    }

    public float getCurrentZoom() {
        mMatrix.getValues(mValues);
        // The matrix holds no rotation or skew, so MSCALE_X is the whole zoom and MSCALE_Y is the
        // same.
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Zooms and pans while two fingers are down, measured between pointers 0 and 1. The gesture
     * starts with the second finger and ends when a finger goes up; single-finger events change
     * nothing.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Any further finger restarts span and midpoint from pointers 0 and 1, so the next
                // move measures from there.
                if (event.getPointerCount() >= 2) {
                    mIsZooming = true;
                    mPrevSpan = spacing(event);
                    mPrevFocusX = (event.getX(0) + event.getX(1)) / 2;
                    mPrevFocusY = (event.getY(0) + event.getY(1)) / 2;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsZooming && event.getPointerCount() >= 2) {
                    float span = spacing(event);
                    float focusX = (event.getX(0) + event.getX(1)) / 2;
                    float focusY = (event.getY(0) + event.getY(1)) / 2;
                    // The point under the old midpoint follows the new midpoint and the image is
                    // scaled about it.
                    float scale = span / mPrevSpan;
                    mMatrix.postTranslate(focusX - mPrevFocusX, focusY - mPrevFocusY);
                    mMatrix.postScale(scale, scale, focusX, focusY);
                    setImageMatrix(mMatrix);
                    // Each move is measured from the previous one, so zoom and pan build up step
                    // by step.
                    mPrevSpan = span;
                    mPrevFocusX = focusX;
                    mPrevFocusY = focusY;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any finger lifting ends the gesture; a second finger coming down again starts a
                // new one.
                mIsZooming = false;
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view after
        // ACTION_DOWN.
        return true;
    }

    private static float spacing(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
