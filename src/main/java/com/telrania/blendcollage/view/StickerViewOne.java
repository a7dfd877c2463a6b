package com.telrania.blendcollage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telrania.blendcollage.presenter.StickerDeleteListener;
import com.telrania.blendcollage.presenter.StickerTouchListener;

/**
 * Sticker frame around the view that a subclass gives through getMainView. A touch is reported
 * to the touch listener and a finger drags the sticker; the small delete control in the top
 * right corner removes the sticker from its parent and reports it to the delete listener. The
 * listeners are only set by the listener constructor.
 */
public abstract class StickerViewOne extends FrameLayout {

    private static final int DELETE_SIZE_DP = 24;

    private StickerDeleteListener mStickerDeleteListener;
    private StickerTouchListener mStickerTouchListener;
    private float mPrevRawX;
    private float mPrevRawY;

    public StickerViewOne(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerViewOne(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public StickerViewOne(Context context, StickerDeleteListener deleteListener, StickerTouchListener touchListener) {
        super(context);
        mStickerDeleteListener = deleteListener;
        mStickerTouchListener = touchListener;
        init();
    }

    public abstract View getMainView();

    private void init() {
        // init runs from the superclass constructor, so getMainView is called before a subclass's
        // own field initializers have run. The main view is added first so that the delete
        // control, added after it, is drawn over it.
        addView(getMainView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Converts dp to px, e.g. 24 dp at density 1.5 gives 36 px; the cast drops any fraction.
        int deleteSize = (int) (DELETE_SIZE_DP * getResources().getDisplayMetrics().density);
        ImageView imageDelete = new ImageView(getContext());
        imageDelete.setImageResource(android.R.drawable.ic_menu_delete);
        imageDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(StickerViewOne.this);
                // The listeners stay null when the view was built by one of the attribute
                // constructors.
                if (mStickerDeleteListener != null)
                    mStickerDeleteListener.onDelete();
            }
        });
        addView(imageDelete, new LayoutParams(deleteSize, deleteSize, Gravity.TOP | Gravity.END));
    }

    /**
     * Raw screen coordinates are used for the drag, since the local ones move with the sticker.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mStickerTouchListener != null)
                    mStickerTouchListener.onTouch();
                mPrevRawX = event.getRawX();
                mPrevRawY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves by the finger's raw delta since the last event, e.g. a raw x going from
                // 100 to 130 adds 30 to getX.
                setX(getX() + event.getRawX() - mPrevRawX);
                setY(getY() + event.getRawY() - mPrevRawY);
                // The new point is kept so that the next move applies only its own delta.
                mPrevRawX = event.getRawX();
                mPrevRawY = event.getRawY();
                break;
        }
        // Every action is consumed, ACTION_DOWN included; without that the MOVE events of the
        // gesture would not reach this view.
        return true;
    }
}
