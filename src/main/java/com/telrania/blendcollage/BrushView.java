package com.telrania.blendcollage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Brush preview over the erase screen, in the same coordinates as the image view's touches.
 * The brush works offset pixels above the finger at (centerx, centery): mode 1 shows a circle of
 * radius width there and a dot at the finger, mode 3 the lasso line drawn so far, mode 4 a target
 * mark at the finger. Other modes show nothing.
 */
public class BrushView extends View {

    /**
     * Distance in pixels from the finger up to the point the brush works on. With offset 100 and
     * the finger at (200, 500), mode 1 centres its circle at (200, 400).
     */
    public float offset;
    public float centerx;
    public float centery;
    public float width;
    /**
     * Its points are moved up by offset as they are added, so onDraw draws the path without
     * shifting it.
     */
    public Path lessoLineDrawingPath = new Path();

    private int mMode;
    private final Paint mPaintBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintDot = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushView(Context context) {
        super(context);
        init();
    }

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaintBrush.setStyle(Paint.Style.STROKE);
        mPaintBrush.setStrokeWidth(3);
        mPaintBrush.setColor(Color.RED);
        mPaintDot.setColor(Color.RED);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Starts the lasso line at the point the lasso works on, offset above the finger.
     */
    public void resetLessoLineDrawingPath(float x, float y) {
        lessoLineDrawingPath.reset();
        // Set offset before starting a line; changing it later does not move points already in the
        // path.
        lessoLineDrawingPath.moveTo(x, y - offset);
    }

    public void addLineToLessoLineDrawingPath(float x, float y) {
        lessoLineDrawingPath.lineTo(x, y - offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMode == 1) {
            canvas.drawCircle(centerx, centery - offset, width, mPaintBrush);
            canvas.drawCircle(centerx, centery, 8, mPaintDot);
        } else if (mMode == 3) {
            canvas.drawPath(lessoLineDrawingPath, mPaintBrush);
            canvas.drawCircle(centerx, centery, 8, mPaintDot);
        } else if (mMode == 4) {
            // Mode 4 uses no offset: a ring of radius 20 and a cross with arms of 30, all on the
            // finger.
            canvas.drawCircle(centerx, centery, 20, mPaintBrush);
            canvas.drawLine(centerx - 30, centery, centerx + 30, centery, mPaintBrush);
            canvas.drawLine(centerx, centery - 30, centerx, centery + 30, mPaintBrush);
        }
    }
}
