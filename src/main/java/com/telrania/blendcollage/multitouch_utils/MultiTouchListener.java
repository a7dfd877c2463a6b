package com.telrania.blendcollage.multitouch_utils;

import static com.telrania.blendcollage.view.NewStickerView.ScaleGestureListener.adjustAngle;
import static com.telrania.blendcollage.view.NewStickerView.ScaleGestureListener.computeRenderOffset;
import static com.telrania.blendcollage.view.NewStickerView.adjustTranslation;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that moves the touched view itself: one finger drags it, two fingers scale and
 * rotate it about their focus and move it with the focus. Everything goes through the view's
 * translation, scale, rotation and pivot, so the view's content is left as it is. The transform
 * helpers are NewStickerView's, which moves its stickers the same way.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private static final int INVALID_POINTER_ID = -1;

    private final ScaleGestureDetector mScaleGestureDetector;
    private int mActivePointerId = INVALID_POINTER_ID;
    private float mPrevX;
    private float mPrevY;

    public MultiTouchListener() {
        mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Fed first, so isInProgress below already reflects this event and a two-finger move is
        // not also taken as a drag.
        mScaleGestureDetector.onTouchEvent(view, event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = event.getX();
                mPrevY = event.getY();
                // Indices shift as fingers come and go but ids do not, so the drag follows the id.
                mActivePointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = event.findPointerIndex(mActivePointerId);
                // The index is -1 when the tracked finger is not in this event, or after ACTION_UP
                // cleared the id.
                if (pointerIndex != -1 && !mScaleGestureDetector.isInProgress()) {
                    // Event coordinates are local to the view, which moves with the finger, so
                    // the start point stays the reference for the whole drag.
                    adjustTranslation(view, event.getX(pointerIndex) - mPrevX,
                            event.getY(pointerIndex) - mPrevY);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                int pointerIndex = event.getActionIndex();
                if (event.getPointerId(pointerIndex) == mActivePointerId) {
                    // The finger left on the view takes over the drag.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mPrevX = event.getX(newPointerIndex);
                    mPrevY = event.getY(newPointerIndex);
                    mActivePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER_ID;
                break;
        }
        return true;
    }

    /**
     * One instance reused across gestures; onScaleBegin sets its start values anew each time.
     */
    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float mPivotX;
        private float mPivotY;
        private final Vector2D mPrevSpanVector = new Vector2D();

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            // The start focus, in the view's local coordinates, stays the pivot for the whole
            // gesture.
            mPivotX = detector.getFocusX();
            mPivotY = detector.getFocusY();
            mPrevSpanVector.set(detector.getCurrentSpanVector());
            return true;
        }

        /**
         * Returns false so the detector keeps measuring from the gesture's start; since the view
         * follows the fingers, the local deltas shrink to nothing as it catches up.
         */
        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            computeRenderOffset(view, mPivotX, mPivotY);
            // Moves the view by how far the focus has drifted from the start pivot, so it follows
            // the fingers' midpoint.
            adjustTranslation(view, detector.getFocusX() - mPivotX, detector.getFocusY() - mPivotY);

            // The factor multiplies the present scale; X and Y get the same value so the view
            // keeps its proportions.
            float scale = view.getScaleX() * detector.getScaleFactor();
            view.setScaleX(scale);
            view.setScaleY(scale);

            // Angle from the start span vector to the current one. The start vector holds for the
            // gesture: as the view turns with the fingers, the local vector turns back toward it.
            view.setRotation(adjustAngle(
                    view.getRotation() + Vector2D.getAngle(mPrevSpanVector, detector.getCurrentSpanVector())));
            return false;
        }
    }
}
