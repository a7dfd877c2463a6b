package com.telrania.blendcollage.multitouch_utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Two-finger gesture detector that hands the view it works on to its listener. The gesture runs
 * from the second finger going down until a finger goes up. Focus and span are taken between
 * pointer 0 and pointer 1, in the coordinates of the events it is given.
 * <p>
 * The scale factor is the current span over the span of the last event whose onScale returned
 * true, or of the gesture's start when onScale keeps returning false.
 */
public class ScaleGestureDetector {

    /**
     * onScaleBegin's result decides whether the gesture starts, onScale's whether its span becomes
     * the base for getScaleFactor; onScaleEnd comes once for each gesture that started.
     */
    public interface OnScaleGestureListener {
        boolean onScale(View view, ScaleGestureDetector detector);

        boolean onScaleBegin(View view, ScaleGestureDetector detector);

        void onScaleEnd(View view, ScaleGestureDetector detector);
    }

    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {

        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(View view, ScaleGestureDetector detector) {
        }
    }

    private final OnScaleGestureListener mListener;
    private boolean mInProgress;
    private float mFocusX;
    private float mFocusY;
    private float mCurrSpan;
    private float mPrevSpan;
    private final Vector2D mCurrSpanVector = new Vector2D();

    public ScaleGestureDetector(OnScaleGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger leaves the running gesture as it is.
                if (!mInProgress && event.getPointerCount() >= 2) {
                    readPointers(event);
                    // At the start the current span is also the base, so the factor is 1.
                    mPrevSpan = mCurrSpan;
                    // A false here leaves the detector idle until another finger goes down.
                    mInProgress = mListener.onScaleBegin(view, this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mInProgress && event.getPointerCount() >= 2) {
                    readPointers(event);
                    if (mListener.onScale(view, this)) {
                        // Only an accepted step moves the base. With spans 100, 120, 150,
                        // returning false each time gives 1.2 then 1.5; returning true gives 1.2
                        // then 1.25.
                        mPrevSpan = mCurrSpan;
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any finger lifting ends the gesture, even with two still down.
                if (mInProgress) {
                    mInProgress = false;
                    mListener.onScaleEnd(view, this);
                }
                break;
        }
        return true;
    }

    /**
     * Indices 0 and 1, not ids; callers check that at least two pointers are present.
     */
    private void readPointers(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        mFocusX = (x0 + x1) / 2;
        mFocusY = (y0 + y1) / 2;
        mCurrSpanVector.set(x1 - x0, y1 - y0);
        mCurrSpan = mCurrSpanVector.length();
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    public float getFocusX() {
        return mFocusX;
    }

    public float getFocusY() {
        return mFocusY;
    }

    public float getScaleFactor() {
        return mCurrSpan / mPrevSpan;
    }

    /**
     * The vector from pointer 0 to pointer 1 in the latest event.
     */
    public Vector2D getCurrentSpanVector() {
        // The same object on every call, overwritten by the next event; keep a copy, as
        // onScaleBegin does with set.
        return mCurrSpanVector;
    }
}
