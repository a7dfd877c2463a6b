package com.telrania.blendcollage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its drawable, a bitmap or a plain colour, clipped to the largest circle
 * that fits inside its padding. The drawing itself is the ImageView's, so its scale type and
 * colour filter apply as usual.
 */
public class CircleImageView extends ImageView {

    private final Path mPathCircle = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Padding comes out first: a 100x80 view with padding 10 on every side clips to a circle
        // of radius 30 centred at (50, 40).
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        mPathCircle.reset();
        mPathCircle.addCircle(getPaddingLeft() + width / 2, getPaddingTop() + height / 2,
                Math.min(width, height) / 2, Path.Direction.CW);
        // save and restore end the clip with this draw, so later drawing on the canvas is not cut
        // to the circle.
        canvas.save();
        canvas.clipPath(mPathCircle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
