/*
 * Stand-in for the text-sticker library's view (com.TextSticker.TextStickerView), which no
 * registry serves; written from Edit2Activity's calls and its layout. A small working view: it
 * draws its stickers, frames the selected one with its corner icons, selects the sticker touched,
 * drags it, hands touches on an icon to the icon's event, and reports to its listener. Touches
 * that meet no sticker pass on to the views below.
 */
package com.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class TextStickerView extends View {

    private final List<Sticker> mStickers = new ArrayList<>();
    private final List<BitmapStickerIcon> mIcons = new ArrayList<>();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mIconRadius;
    private final int mTouchSlop;
    private final Matrix mDownMatrix = new Matrix();
    private Sticker mCurrentSticker;
    private BitmapStickerIcon mCurrentIcon;
    private boolean mLocked;
    private boolean mConstrained;
    private OnStickerOperationListener mListener;
    private float mDownX;
    private float mDownY;
    private boolean mMoved;
    private Sticker mLastTappedSticker;
    private long mLastTapTime;

    public TextStickerView(Context context) {
        this(context, null);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mIconRadius = 12 * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBorderPaint.setColor(Color.GRAY);
        mBorderPaint.setStrokeWidth(2 * density);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        mIcons.clear();
        mIcons.addAll(icons);
        invalidate();
    }

    /** A locked view shows no frame or icons and takes no touches. */
    public void setLocked(boolean locked) {
        mLocked = locked;
        invalidate();
    }

    /** A constrained sticker is dragged no further than its centre reaching the view's edge. */
    public void setConstrained(boolean constrained) {
        mConstrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        mListener = listener;
    }

    /** Puts the sticker in the middle of the view, on top, and selects it. */
    public void addSticker(Sticker sticker) {
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f,
                (getHeight() - sticker.getHeight()) / 2f);
        mStickers.add(sticker);
        mCurrentSticker = sticker;
        mListener.onStickerAdded(sticker);
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return mCurrentSticker;
    }

    void removeCurrentSticker() {
        Sticker sticker = mCurrentSticker;
        mStickers.remove(sticker);
        mCurrentSticker = null;
        mListener.onStickerDeleted(sticker);
        invalidate();
    }

    void flipCurrentSticker(boolean horizontally) {
        mCurrentSticker.flip(horizontally);
        mListener.onStickerFlipped(mCurrentSticker);
        invalidate();
    }

    /**
     * Scales and turns the sticker about its centre, from where it stood at the touch down, so the
     * dragged corner follows the finger.
     */
    void zoomAndRotateCurrentSticker(MotionEvent event) {
        float[] center = {mCurrentSticker.getWidth() / 2f, mCurrentSticker.getHeight() / 2f};
        mDownMatrix.mapPoints(center);
        double downDistance = Math.hypot(mDownX - center[0], mDownY - center[1]);
        double distance = Math.hypot(event.getX() - center[0], event.getY() - center[1]);
        double downAngle = Math.atan2(mDownY - center[1], mDownX - center[0]);
        double angle = Math.atan2(event.getY() - center[1], event.getX() - center[0]);
        float scale = (float) (distance / downDistance);
        Matrix matrix = mCurrentSticker.getMatrix();
        matrix.set(mDownMatrix);
        matrix.postScale(scale, scale, center[0], center[1]);
        matrix.postRotate((float) Math.toDegrees(angle - downAngle), center[0], center[1]);
    }

    void finishZoom() {
        mListener.onStickerZoomFinished(mCurrentSticker);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : mStickers) {
            sticker.draw(canvas);
        }
        if (mLocked || mCurrentSticker == null) {
            return;
        }
        float[] c = mCurrentSticker.getMappedCorners();
        canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7],
                c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, mBorderPaint);
        for (BitmapStickerIcon icon : mIcons) {
            float x = c[2 * icon.getPosition()];
            float y = c[2 * icon.getPosition() + 1];
            icon.getDrawable().setBounds((int) (x - mIconRadius), (int) (y - mIconRadius),
                    (int) (x + mIconRadius), (int) (y + mIconRadius));
            icon.getDrawable().draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLocked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mMoved = false;
                mCurrentIcon = findIcon(mDownX, mDownY);
                if (mCurrentIcon == null) {
                    Sticker touched = findSticker(mDownX, mDownY);
                    if (touched == null) {
                        mCurrentSticker = null;
                        mListener.onStickerNotClicked();
                        invalidate();
                        return false;
                    }
                    mCurrentSticker = touched;
                    mListener.onStickerTouchedDown(touched);
                }
                mDownMatrix.set(mCurrentSticker.getMatrix());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mMoved && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < mTouchSlop) {
                    return true;
                }
                mMoved = true;
                if (mCurrentIcon != null) {
                    mCurrentIcon.getIconEvent().onActionMove(this, event);
                } else {
                    dragCurrentSticker(event.getX() - mDownX, event.getY() - mDownY);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (mCurrentIcon != null) {
                    mCurrentIcon.getIconEvent().onActionUp(this, event);
                    mCurrentIcon = null;
                } else if (mMoved) {
                    mListener.onStickerDragFinished(mCurrentSticker);
                } else {
                    onStickerTapped(event.getEventTime());
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** A second tap on the same sticker within the double-tap time is a double tap. */
    private void onStickerTapped(long time) {
        mListener.onStickerClicked(mCurrentSticker);
        if (mCurrentSticker == mLastTappedSticker
                && time - mLastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
            mLastTappedSticker = null;
            mListener.onStickerDoubleTapped(mCurrentSticker);
        } else {
            mLastTappedSticker = mCurrentSticker;
            mLastTapTime = time;
        }
    }

    private void dragCurrentSticker(float dx, float dy) {
        Matrix matrix = mCurrentSticker.getMatrix();
        matrix.set(mDownMatrix);
        matrix.postTranslate(dx, dy);
        if (mConstrained) {
            float[] center = mCurrentSticker.getMappedCenter();
            float x = Math.max(0, Math.min(getWidth(), center[0]));
            float y = Math.max(0, Math.min(getHeight(), center[1]));
            matrix.postTranslate(x - center[0], y - center[1]);
        }
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (mCurrentSticker == null) {
            return null;
        }
        float[] corners = mCurrentSticker.getMappedCorners();
        for (BitmapStickerIcon icon : mIcons) {
            float iconX = corners[2 * icon.getPosition()];
            float iconY = corners[2 * icon.getPosition() + 1];
            if (Math.hypot(x - iconX, y - iconY) <= mIconRadius) {
                return icon;
            }
        }
        return null;
    }

    /** The topmost sticker under the point. */
    private Sticker findSticker(float x, float y) {
        for (int i = mStickers.size() - 1; i >= 0; i--) {
            if (mStickers.get(i).contains(x, y)) {
                return mStickers.get(i);
            }
        }
        return null;
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerNotClicked();
    }
}
