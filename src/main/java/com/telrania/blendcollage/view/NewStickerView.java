/*
 * Draws one sticker bitmap inside a view padded by 30 pixels on every side, outlines it with a
 * blue border, and lets the user drag, pinch-scale and rotate the whole view. setBitmap sizes the
 * view and sets the insets that onDraw and the touch hit tests read, so it must run before the
 * view is drawn or touched. onTouchEvent first passes every event to a custom scale detector and a
 * GestureDetector. It then sorts a touch-down into one of four corner zones or a drag, and moves
 * the view by changing its translation. ScaleGestureListener applies pinch changes to the view's
 * pivot, translation, scale and rotation.
 */
package com.telrania.blendcollage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telrania.blendcollage.R;
import com.telrania.blendcollage.multitouch_utils.ScaleGestureDetector;
import com.telrania.blendcollage.multitouch_utils.Vector2D;

import java.util.Random;

import androidx.core.content.ContextCompat;

public final class NewStickerView extends View {

    /**
     * Last touch point in the view's own coordinates; drag deltas are measured from it.
     */
    private float mPrevX;
    private float mPrevY;
    private boolean mBorderVisibility=true;
    private ScaleGestureDetector mScaleGestureDetector;
    private static final int INVALID_POINTER_ID = -1;
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Left and top inset of the bitmap inside the view. setBitmap sets both to half of
     * BUTTON_WIDTH_AND_HEIGHT (30), which leaves room around the bitmap for the corner hit zones.
     */
    private float mXOffsetBitmap;
    private float mYOffsetBitmap;
    /**
     * mBitmap is what onDraw paints and is replaced by each flipBitmap call. mBitmapTemp keeps the
     * bitmap last passed to setBitmap and is what getBitmap returns.
     */
    private Bitmap mBitmap;
    private Bitmap mBitmapTemp;
    private Paint mPaintBitmap;
    private Paint mPaintBorders;
    private Paint mPaintCircle;
    private Paint mPaintFlip,mPaintClose;
    private boolean isTranslateEnabled = true;
    /**
     * Records which corner zone the current touch began in. Only ACTION_NONE lets a move event
     * drag the view.
     */
    private int mAction=0;
    private static final int ACTION_NONE =0;
    private static final int ACTION_ERASE=1;
    private static final int ACTION_CLOSE=2;
    private static final int ACTION_FLIP =3;
    private static final int ACTION_PAINT=4;
    /**
     * Side of each square corner hit zone, and also the total padding added to the bitmap's width
     * and height.
     */
    private static final float  BUTTON_WIDTH_AND_HEIGHT =60;
    private static final float OUTER_CIRCLE_RADIUS = 25;
    private static final float INNER_CIRCLE_RADIUS = 22.5f;
    private static final float PIXEL_OFFSET = 1.0f;
    private static final float TRIANGLE_OFFSET = 12.5f;
    /**
     * Shared by the drawing helpers, each of which resets it before building its shape.
     */
    private Path mPath;

    /**
     * Notified at the start of every touch event, before any gesture handling.
     */
    private StickerActionListener mStickerActionListener;
    public interface StickerActionListener {
        void onTouch(NewStickerView newStickerView);

    }

    /**
     * Opaque string that is only stored here and handed back unchanged.
     */
    private String mKeyValue;
    private Context mContext;

    public NewStickerView(Context context) {
        super(context);
        this.mContext=context;
        init();
    }

    public NewStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        init();
    }

    public NewStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext=context;
        init();
    }


    /**
     * Initialize
     */
    private void init() {

        mPaintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);

        mPaintBorders = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The colour is read from app resources through mContext, so each constructor assigns
        // mContext before calling init.
        mPaintBorders.setColor(ContextCompat.getColor(mContext, R.color.blue));
        mPaintBorders.setStyle(Paint.Style.STROKE);
        mPaintBorders.setStrokeWidth(4);

        mPaintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCircle.setColor(Color.RED);

        mPaintFlip = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintFlip.setColor(Color.WHITE);

        mPaintClose= new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintClose.setColor(Color.WHITE);
        mPaintClose.setStyle(Paint.Style.STROKE);
        mPaintClose.setStrokeWidth(3);
        mPaintClose.setStrokeJoin(Paint.Join.ROUND);
        mPaintClose.setStrokeCap(Paint.Cap.ROUND);

        // ScaleGestureListener is an inner class, so it reads this view's isTranslateEnabled flag
        // directly.
        mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());
        gestureDetector = new GestureDetector( getContext(),new GestureListener(this)  );
        mPath=new Path();

    }


    /**
     * Set sticker bitmap alpha
     *
     * @param alpha between [0..255]
     */
    @SuppressWarnings("unused")
    public void setBitmapAlpha(int alpha) {
        // Only the bitmap paint changes, so the border keeps full opacity.
        mPaintBitmap.setAlpha(alpha);
        this.invalidate();
    }

    /**
     * Get sticker bitmap alpha
     *
     * @return alpha between [0..255]
     */
    @SuppressWarnings("unused")
    public int getBitmapAlpha() {
        return mPaintBitmap.getAlpha();
    }

    /**
     * Hide/Show sticker borders
     *
     * @param visibility true - show, false -hide
     */
    @SuppressWarnings("unused")
    public void setBorderVisibility(boolean visibility) {
        mBorderVisibility = visibility;
        this.invalidate();
    }

    /**
     * Get sticker borders visibility
     *
     * @return true - shown, false -hidden
     */
    @SuppressWarnings("unused")
    public boolean getBorderVisibility() {
        return mBorderVisibility;
    }



    /**
     * Set sticker bitmap
     *
     * @param bitmap sticker bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            // Rejects null explicitly, because the layout size below is computed from the bitmap's
            // dimensions.
            throw new NullPointerException("Cannot draw null bitmap");
        }
        mBitmap = bitmap;
        mBitmapTemp=bitmap;
        // Example: a 200x100 bitmap gives a 260x160 view, with the bitmap drawn from (30,30) to
        // (230,130).
        mXOffsetBitmap = BUTTON_WIDTH_AND_HEIGHT / 2;
        mYOffsetBitmap = BUTTON_WIDTH_AND_HEIGHT / 2;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (mBitmap.getWidth() + BUTTON_WIDTH_AND_HEIGHT),(int) (mBitmap.getHeight() + BUTTON_WIDTH_AND_HEIGHT));
        // nextInt(5) yields 0 to 4. A result of 0 matches no case, so the default gravity of the
        // new LayoutParams is kept.
        Random r = new Random();
        switch (r.nextInt(5)) {
            case 1:
                lp.gravity = Gravity.CENTER;
                break;
            case 2:
                lp.gravity = Gravity.TOP;
                break;
            case 3:
                lp.gravity = Gravity.BOTTOM;
                break;
            case 4:
                lp.gravity = Gravity.END;
                break;
            case 5:
                lp.gravity = Gravity.START;
                break;
        }
        setLayoutParams(lp);
        invalidate();
    }



    /**
     * Flips sticker bitmap
     */
    public void flipBitmap() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1); // Horizontal Flip
        // Builds a mirrored copy through a -1 x-scale. Repeated calls alternate the orientation.
        // mBitmapTemp is not touched, so getBitmap still returns the bitmap as it was set.
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        invalidate();
    }


    /**
     * Get sticker bitmap
     *
     * @return sticker bitmap
     */
    public Bitmap getBitmap() {

        // Throws until setBitmap has run.
        if (mBitmapTemp == null) {
            throw  new NullPointerException("Set Bitmap must be called  before get bitmap");
        }
        return mBitmapTemp;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            // Drawn at the inset, so the bitmap sits centred in the padded view.
            canvas.drawBitmap(mBitmap, mXOffsetBitmap, mYOffsetBitmap, mPaintBitmap);

            if (mBorderVisibility) {
                // The border traces the bitmap's exact bounds, not the padded view.
                float left = mXOffsetBitmap;
                float top = mYOffsetBitmap;
                float right = mXOffsetBitmap + mBitmap.getWidth();
                float bottom = mYOffsetBitmap + mBitmap.getHeight();
                canvas.drawRect(left, top, right, bottom, mPaintBorders);
            }

        }
    }



    public GestureDetector gestureDetector ;
    /**
     * Attached to gestureDetector. It claims each gesture but takes no action on it.
     */
    public class GestureListener extends   GestureDetector.SimpleOnGestureListener {
        public NewStickerView newStickerView;

        public GestureListener(NewStickerView newStickerView) {
            this.newStickerView=newStickerView;
        }

        @Override
        public boolean onDown(MotionEvent e) {


            // Returning true from onDown is what lets GestureDetector go on to report later
            // gestures such as the double tap.
            return true;
        }

         @Override
         public boolean onDoubleTap(MotionEvent e) {

             return true;
         }



    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The listener hears about every event type, including moves and ups, not just the first
        // touch.
        if(mStickerActionListener!=null)
            mStickerActionListener.onTouch(this);

        // Both detectors see the event even when translation is off, so pinch scaling and rotation
        // still work.
        mScaleGestureDetector.onTouchEvent(this,event);
        gestureDetector.onTouchEvent(event);
        if(!isTranslateEnabled) return true;

        final int action = event.getAction();
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
               // Raises this sticker above its siblings whenever it is touched.
               bringToFront();
                // Top-left 60x60 square, from (0,0) to (60,60) in view coordinates. Every corner
                // test also requires borders to be visible.
                if (event.getX() > 0&&event.getY()>0&&event.getX()<BUTTON_WIDTH_AND_HEIGHT&&event.getY()<BUTTON_WIDTH_AND_HEIGHT&&mBorderVisibility){
                    mAction = ACTION_ERASE;
                }else if (event.getX() > mXOffsetBitmap + mBitmap.getWidth() - mXOffsetBitmap&& event.getY() > 0&&event.getX()<mXOffsetBitmap + mBitmap.getWidth() + mXOffsetBitmap&&event.getY()<BUTTON_WIDTH_AND_HEIGHT&&mBorderVisibility){
                    mAction = ACTION_CLOSE;
                }else if (event.getX() > 0&&event.getY()>mYOffsetBitmap + mBitmap.getHeight()-mXOffsetBitmap&&event.getX()<BUTTON_WIDTH_AND_HEIGHT&&event.getY()<mYOffsetBitmap + mBitmap.getHeight()+mXOffsetBitmap&&mBorderVisibility){
                    mAction= ACTION_FLIP;
                }else if(event.getX() > mXOffsetBitmap + mBitmap.getWidth() -mXOffsetBitmap&&event.getY()>mYOffsetBitmap + mBitmap.getHeight()-mXOffsetBitmap&& event.getX()<mXOffsetBitmap + mBitmap.getWidth()+mXOffsetBitmap&& event.getY()<mYOffsetBitmap + mBitmap.getHeight()+mXOffsetBitmap&&mBorderVisibility){
                    mAction= ACTION_PAINT;
                }else{
                    // A touch outside the corners starts a drag. The starting point and the
                    // pointer ID are kept, so moves can follow this finger.
                    mAction=ACTION_NONE;
                    mPrevX = event.getX();
                    mPrevY = event.getY();

                    // Save the ID of this pointer
                    mActivePointerId = event.getPointerId(0);
                }
                 // A pinch already under way overrides any corner hit.
                 if (mScaleGestureDetector.isInProgress()) {
                    mAction =ACTION_NONE;
                } break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mScaleGestureDetector.isInProgress()) {
                    mAction = ACTION_NONE;
                }
                // Corner touches never drag the view.
                if (mAction == ACTION_NONE) {
                    // Find the index of the active pointer and fetch its position
                    final int pointerIndex = event.findPointerIndex(mActivePointerId);
                    // The tracked pointer is absent from this event, for example after a cancel,
                    // so the move is ignored.
                    if (pointerIndex == -1) break;
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);

                    if (!mScaleGestureDetector.isInProgress()) {
                        // Calculate the distance moved
                        final float dx = x - mPrevX;
                        final float dy = y - mPrevY;
                        // Move object
                        adjustTranslation(this,dx,dy);

                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mScaleGestureDetector.isInProgress()) {
                     mAction=ACTION_NONE;

                }
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Extracts the index of the pointer that lifted from the packed action value.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mPrevX = event.getX(newPointerIndex);
                    mPrevY = event.getY(newPointerIndex);
                    mActivePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        return true;
    }
    /**
     * Touch deltas are in the view's local, scaled and rotated space. mapVectors applies the
     * view's scale and rotation but ignores translation, turning the delta into parent space.
     * Example: at scale 2, a 10-pixel local delta becomes 20 pixels of translation, matching the
     * finger.
     */
    public static void adjustTranslation(View view, float deltaX, float deltaY) {
        float[] deltaVector = { deltaX, deltaY };
        view.getMatrix().mapVectors(deltaVector);
        view.setTranslationX(view.getTranslationX() + deltaVector[0]);
        view.setTranslationY(view.getTranslationY() + deltaVector[1]);
    }

    public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float mPivotX;
        private float mPivotY;
        private Vector2D mPrevSpanVector = new Vector2D();

        private boolean isRotateEnabled = true;
        private boolean isScaleEnabled = true;
        /**
         * Bounds for the view's scale. move clamps every scale result into this range.
         */
        private float minimumScale = 0.1f;
        private float maximumScale = 3.0f;

        private ScaleGestureListener() {}

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            // The pinch focus at the start becomes the pivot. Later focus movement is measured
            // from it as translation.
            mPivotX = detector.getFocusX();
            mPivotY = detector.getFocusY();
            mPrevSpanVector.set(detector.getCurrentSpanVector());
            return true;
        }


        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            TransformInfo info = new TransformInfo();
            info.deltaScale = isScaleEnabled ? detector.getScaleFactor() : 1.0f;
            // The rotation step is the angle between the span vector at pinch start and the
            // current span.
            info.deltaAngle = isRotateEnabled ? Vector2D.getAngle(mPrevSpanVector, detector.getCurrentSpanVector()) : 0.0f;
            info.deltaX = isTranslateEnabled ? detector.getFocusX() - mPivotX : 0.0f;
            info.deltaY = isTranslateEnabled ? detector.getFocusY() - mPivotY : 0.0f;
            info.pivotX = mPivotX;
            info.pivotY = mPivotY;
            info.minimumScale = minimumScale;
            info.maximumScale = maximumScale;
            move(view, info);
            return false;
        }

        public class TransformInfo {
            private float deltaX;
            private float deltaY;
            private float deltaScale;
            private float deltaAngle;
            private float pivotX;
            private float pivotY;
            private float minimumScale;
            private float maximumScale;

            private TransformInfo() {}
        }

        /**
         * Moves the pivot first, so that the scale and rotation below happen around the pinch
         * focus without a visual jump.
         */
        private void move(View view, TransformInfo info) {
            computeRenderOffset(view, info.pivotX, info.pivotY);
            adjustTranslation(view, info.deltaX, info.deltaY);

            // Assume that scaling still maintains aspect ratio.
            float scale = view.getScaleX() * info.deltaScale;
            // Example: a current scale of 2.5 with a factor of 1.5 gives 3.75, clamped to 3.0.
            // Both axes are set to the same value.
            scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale));
            view.setScaleX(scale);
            view.setScaleY(scale);

            // Example: 170 plus 20 gives 190, which adjustAngle turns into -170.
            float rotation = adjustAngle(view.getRotation() + info.deltaAngle);
            view.setRotation(rotation);
        }

        /**
         * Maps the view's local origin to parent space before and after changing the pivot. It
         * then subtracts the shift from the translation, so the content stays where it was on
         * screen. It returns early when the pivot is unchanged.
         */
        public static void computeRenderOffset(View view, float pivotX, float pivotY) {
            if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
                return;
            }

            float[] prevPoint = { 0.0f, 0.0f };
            view.getMatrix().mapPoints(prevPoint);

            view.setPivotX(pivotX);
            view.setPivotY(pivotY);

            float[] currPoint = { 0.0f, 0.0f };
            view.getMatrix().mapPoints(currPoint);

            float offsetX = currPoint[0] - prevPoint[0];
            float offsetY = currPoint[1] - prevPoint[1];

            view.setTranslationX(view.getTranslationX() - offsetX);
            view.setTranslationY(view.getTranslationY() - offsetY);
        }

        /**
         * Applies one wrap of 360. Inputs between -540 and 540 come out within [-180, 180].
         */
        public static float adjustAngle(float degrees) {
            if (degrees > 180.0f) {
                degrees -= 360.0f;
            } else if (degrees < -180.0f) {
                degrees += 360.0f;
            }

            return degrees;
        }
    }

    public void setListener(StickerActionListener listener) {
        mStickerActionListener=listener;
    }
    /**
     * Draws a white ring and a red disc centred on the bitmap's bottom-left corner.
     */
    private void drawHorizontalFlipCircle( Canvas canvas) {
        // mPaintCircle is shared by all the circle helpers. Each one sets the style, width and
        // colour before every draw, so the order of calls does not matter.
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(5);
        mPaintCircle.setColor(Color.WHITE);
        canvas.drawCircle(mXOffsetBitmap, mYOffsetBitmap+mBitmap.getHeight(), OUTER_CIRCLE_RADIUS , mPaintCircle);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setColor(Color.RED);
        canvas.drawCircle(mXOffsetBitmap, mYOffsetBitmap+mBitmap.getHeight(), INNER_CIRCLE_RADIUS , mPaintCircle);
    }

    /**
     * Draws an outlined triangle on the left of the bottom-left corner and a filled shape on its
     * right, each reaching 12.5 pixels from the corner. The second shape is shifted by
     * PIXEL_OFFSET.
     */
    private void drawHorizontalFlipTriangle( Canvas canvas) {
        mPaintFlip.setStyle(Paint.Style.STROKE);
        mPaintFlip.setStrokeWidth(3);
        mPath.reset();
        mPath.moveTo(mXOffsetBitmap,mYOffsetBitmap+ mBitmap.getHeight()-TRIANGLE_OFFSET);
        mPath.lineTo(mXOffsetBitmap , mYOffsetBitmap + mBitmap.getHeight() + TRIANGLE_OFFSET);
        mPath.lineTo(mXOffsetBitmap - TRIANGLE_OFFSET , mYOffsetBitmap + mBitmap.getHeight() + TRIANGLE_OFFSET);
        mPath.close();
        canvas.drawPath(mPath, mPaintFlip);
        canvas.save();
        mPaintFlip.setStyle(Paint.Style.FILL);
        mPath.reset();
        mPath.moveTo(mXOffsetBitmap , (mYOffsetBitmap +mBitmap.getHeight()-TRIANGLE_OFFSET));
        mPath.lineTo(mXOffsetBitmap , (mYOffsetBitmap +mBitmap.getHeight()+TRIANGLE_OFFSET+PIXEL_OFFSET));
        mPath.lineTo((mXOffsetBitmap  +TRIANGLE_OFFSET) , (mYOffsetBitmap +mBitmap.getHeight()+TRIANGLE_OFFSET+PIXEL_OFFSET));
        mPath.lineTo((mXOffsetBitmap +PIXEL_OFFSET) , (mYOffsetBitmap +mBitmap.getHeight()-TRIANGLE_OFFSET+PIXEL_OFFSET));
        canvas.drawPath(mPath, mPaintFlip);
        canvas.restore();

    }
    /**
     * Draws a white ring and a grey disc centred on the bitmap's top-right corner.
     */
    private void drawCloseCircle(Canvas canvas) {
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(5);
        mPaintCircle.setColor(Color.WHITE);
        canvas.drawCircle(mXOffsetBitmap + mBitmap.getWidth(), mYOffsetBitmap, OUTER_CIRCLE_RADIUS , mPaintCircle);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setColor(Color.GRAY);
        canvas.drawCircle(mXOffsetBitmap + mBitmap.getWidth(), mYOffsetBitmap, INNER_CIRCLE_RADIUS , mPaintCircle);
    }
    /**
     * Draws four strokes out from the top-right corner, each reaching 12.5 pixels diagonally,
     * which together form an X.
     */
    private void drawCloseMark(Canvas canvas) {
        canvas.save();
        mPath.reset();
        mPath.moveTo(mXOffsetBitmap + mBitmap.getWidth(), mYOffsetBitmap);
        mPath.lineTo(mXOffsetBitmap+mBitmap.getWidth()+TRIANGLE_OFFSET, mYOffsetBitmap-TRIANGLE_OFFSET);
        mPath.moveTo(mXOffsetBitmap + mBitmap.getWidth(), mYOffsetBitmap);
        mPath.lineTo(mXOffsetBitmap+mBitmap.getWidth()-TRIANGLE_OFFSET, mYOffsetBitmap-TRIANGLE_OFFSET );
        mPath.moveTo(mXOffsetBitmap + mBitmap.getWidth(), mYOffsetBitmap);
        mPath.lineTo(mXOffsetBitmap-TRIANGLE_OFFSET+mBitmap.getWidth(), mYOffsetBitmap+TRIANGLE_OFFSET);
        mPath.moveTo(mXOffsetBitmap + mBitmap.getWidth(), mYOffsetBitmap);
        mPath.lineTo(mXOffsetBitmap+mBitmap.getWidth()+TRIANGLE_OFFSET, mYOffsetBitmap+TRIANGLE_OFFSET );
        canvas.drawPath(mPath, mPaintClose);
        canvas.restore();
    }

    /**
     * Draws a white ring and a red disc centred on the bitmap's top-left corner.
     */
    private void drawEraserCircle( Canvas canvas) {
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(5);
        mPaintCircle.setColor(Color.WHITE);
        canvas.drawCircle(mXOffsetBitmap , mYOffsetBitmap, OUTER_CIRCLE_RADIUS , mPaintCircle);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setColor(Color.RED);
        canvas.drawCircle(mXOffsetBitmap , mYOffsetBitmap, INNER_CIRCLE_RADIUS , mPaintCircle);
    }

    /**
     * Draws a white ring and a red disc centred on the bitmap's bottom-right corner.
     */
    private void drawPaintCircle( Canvas canvas) {
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(5);
        mPaintCircle.setColor(Color.WHITE);
        canvas.drawCircle(mXOffsetBitmap + mBitmap.getWidth(), mYOffsetBitmap + mBitmap.getHeight(), OUTER_CIRCLE_RADIUS , mPaintCircle);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setColor(Color.RED);
        canvas.drawCircle(mXOffsetBitmap + mBitmap.getWidth() , mYOffsetBitmap + mBitmap.getHeight() , INNER_CIRCLE_RADIUS , mPaintCircle);
    }

    public String getKeyValue() {
        return mKeyValue;
    }
    public void setKeyValue(String key) {
        mKeyValue=key;
    }


}
