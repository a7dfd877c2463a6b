/*
 * Stand-in for the text-sticker library's sticker (package com.TextSticker), which no registry
 * serves; written from Edit2Activity's calls. A sticker draws itself in its own box and is placed
 * on its TextStickerView by a matrix that dragging, zooming and rotating change.
 */
package com.TextSticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class Sticker {

    private final Matrix mMatrix = new Matrix();
    private boolean mFlippedHorizontally;
    private boolean mFlippedVertically;

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the sticker in its own box, from (0, 0) to (width, height). */
    abstract void drawContent(Canvas canvas);

    Matrix getMatrix() {
        return mMatrix;
    }

    void flip(boolean horizontally) {
        if (horizontally) {
            mFlippedHorizontally = !mFlippedHorizontally;
        } else {
            mFlippedVertically = !mFlippedVertically;
        }
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(mMatrix);
        canvas.scale(mFlippedHorizontally ? -1 : 1, mFlippedVertically ? -1 : 1, getWidth() / 2f, getHeight() / 2f);
        drawContent(canvas);
        canvas.restore();
    }

    /** The box's corners on the view as x, y pairs: left-top, right-top, left-bottom, right-bottom. */
    float[] getMappedCorners() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        mMatrix.mapPoints(points);
        return points;
    }

    float[] getMappedCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        mMatrix.mapPoints(point);
        return point;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
