/*
 * A view for painting wide strokes over a bitmap with one finger, while two fingers move and scale
 * the view itself. Single-finger touches extend a live path. When the finger lifts, that path is
 * stored with its color and mode on a stack that undo and redo shift between, and each new stroke
 * empties the redo stack. onDraw repaints the stored strokes, the live stroke and a cursor, and
 * draws the bitmap last with DST_ATOP, so ink and cursor survive only over the bitmap's opaque
 * pixels. setBitmap fits the bitmap to the display area and sizes the view to match.
 */
package com.telrania.blendcollage.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.telrania.blendcollage.R
import com.telrania.blendcollage.multitouch_utils.ScaleGestureDetector
import com.telrania.blendcollage.multitouch_utils.Vector2D

class KtStickerPaintView : View {

    /**
     * Stroke currently under the finger; on ACTION_UP it is handed to a DrawingDetails and
     * replaced by a fresh Path, so stored strokes are never appended to again.
     */
    private lateinit var mPathHair: Path
    private lateinit var mPaintHair: Paint
    /**
     * Scratch path rebuilt on every draw as the union of all single-color strokes.
     */
    private lateinit var mPathPrev: Path
    /**
     * Last single-finger touch point, used only to place the cursor; starts at the centre of the
     * display area.
     */
    private var mX: Float = 0F
    private var mY: Float = 0F
    private lateinit var mPaintCircle: Paint
    private lateinit var mPaintOffsetCircle: Paint
    private var mContext: Context? = null
    private lateinit var mPaintBitmap:Paint
    /**
     * Done strokes in drawing order; undo pops from the end onto mListDrawingDetailsUndo and redo
     * moves them back.
     */
    private val mListDrawingDetails = ArrayList<DrawingDetails>()
    private val mListDrawingDetailsUndo = ArrayList<DrawingDetails>()

    /**
     * Turning this on copies the current brushColor into mLastColor, which onDraw then uses for
     * the merged single-color strokes instead of the live brushColor.
     */
    var isMultiColorMode :Boolean = false
    set(value) {
        field = value
        if (value){
            mLastColor = brushColor
        }
        invalidate()
    }


    /**
     * Screen size less two action-bar heights, e.g. 2000 px tall with a 112 px bar gives 1776;
     * setBitmap fits bitmaps inside this box.
     */
    private var mDisplayWidth: Int = 0
    private var mDisplayHeight: Int = 0
    /**
     * Subtracted from the y of every path point and of the cursor ring, so the ring marks where
     * ink lands relative to the finger.
     */
    private var offset: Float = 0F

    /**
     * The setter writes mPaintHair, so it can run only after init has created that paint; the
     * initial 0 goes to the backing field without calling the setter.
     */
    var brushColor: Int = 0
        set(value) {
            field = value
            mPaintHair.color = field
            invalidate()
        }

    var brushVisibility: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Brush width; the cursor ring uses half of it (25) as radius so it matches the stroke.
     */
    private val strokeWidth: Float = 50F

    /**
     * Resolves the theme's action bar size to pixels, or 0 when the theme does not define it.
     */
    private fun getActionBarHeight(): Int {
        val typedValue = TypedValue()
        return if (mContext!!.theme.resolveAttribute(
                android.R.attr.actionBarSize, typedValue, true
            )
        )
            TypedValue.complexToDimensionPixelSize(
                typedValue.data,
                resources.displayMetrics
            )
        else
            0
    }

    private fun init(context: Context?) {
        // Software layer so the SCREEN and DST_ATOP transfer modes blend against this view's own
        // pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        mContext = context
        val displayMetrics = mContext!!.resources.displayMetrics
        mDisplayWidth = displayMetrics.widthPixels
        mDisplayHeight = displayMetrics.heightPixels - this.getActionBarHeight() * 2

        mX = mDisplayWidth / 2F
        mY = mDisplayHeight / 2F
        mPaintHair = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = brushColor
            style = Paint.Style.STROKE
            strokeWidth = this@KtStickerPaintView.strokeWidth
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            // SCREEN lightens what is underneath rather than covering it.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
        }
        mPaintBitmap = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // DST_ATOP keeps earlier drawing only where the bitmap is opaque and puts the bitmap
            // beneath it, so strokes outside the bitmap's shape are cleared.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
        }
        // Set after mPaintHair exists because the setter writes to that paint.
        brushColor = ContextCompat.getColor(mContext!!, R.color.colorBrown)

        mPaintCircle = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 5F
            color = Color.WHITE
        }

        mPaintOffsetCircle = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.RED
        }

        mPathHair = Path()

        mScaleGestureDetector = ScaleGestureDetector(ScaleGestureListener())
        mPathPrev = Path()
    }

    /**
     * Turns two-finger gestures into transforms of the View passed in, pivoting on the focus where
     * the gesture began.
     */
    inner class ScaleGestureListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Focal point captured when the gesture begins
        private var mPivotX = 0f
        private var mPivotY = 0f
        private val mPrevSpanVector = Vector2D()

        /**
         * Rotation is off by default, so deltaAngle stays 0 and only translation and scale apply.
         */
        private var isTranslateEnabled = true
        private var isScaleEnabled = true
        private var isRotateEnabled = false

        /**
         * Scale bounds applied to the view's absolute scaleX, not to each step's factor.
         */
        private var minimumScale = 0.2f
        private var maximumScale = 3.0f

        /**
         * Carries one step's deltas, pivot and scale bounds from onScale into move.
         */
        inner class TransformInfo {
            internal var deltaScale = 0f
            internal var deltaAngle = 0f
            internal var deltaX = 0f
            internal var deltaY = 0f
            internal var pivotX = 0f
            internal var pivotY = 0f
            internal var minimumScale = 0f
            internal var maximumScale = 0f
        }

        /**
         * Adjusts pivot view, preserving visual location.
         *
         *
         * Normally, the pivot point may be set using
         * [View.setPivotX] and
         * [View.setPivotY]. However, setting the pivot point can
         * result in the view moving visually despite its final layout location never actually having
         * changed. To address this, the translation properties are used
         * in concert with pivot point modification to preserve the visual layout location.
         *
         * @param v the view to adjust pivot point on
         * @param px the new pivot X coordinate
         * @param py the new pivot Y coordinate
         */
        private fun computeRenderOffset(v: View, px: Float, py: Float) {
            // With an unchanged pivot the mapped origin would not move, so there is nothing to
            // compensate.
            if (v.pivotX == px && v.pivotY == py) {
                return
            }
            // Maps the origin before and after the pivot change and shifts translation by the
            // difference; e.g. at scale 2, moving pivotX from 0 to 100 moves the origin by -100,
            // so translationX grows by 100.
            val fromPts = floatArrayOf(0.0f, 0.0f)
            v.matrix.mapPoints(fromPts)
            v.pivotX = px
            v.pivotY = py
            val toPts = floatArrayOf(0.0f, 0.0f)
            v.matrix.mapPoints(toPts)
            val offsetX = toPts[0] - fromPts[0]
            val offsetY = toPts[1] - fromPts[1]
            v.translationX = v.translationX - offsetX
            v.translationY = v.translationY - offsetY
        }

        /**
         * Folds one turn back into about ±180, e.g. 190 becomes -170; only a single 360 is
         * subtracted or added.
         */
        private fun adjustAngle(degrees: Float): Float {
            if (degrees > 180.0f) {
                return degrees - 360.0f
            } else if (degrees < -180.0f) {
                return degrees + 360.0f
            }
            return degrees
        }

        private fun adjustTranslation(v: View, deltaX: Float, deltaY: Float) {
            val deltaVector = floatArrayOf(deltaX, deltaY)
            // mapVectors applies the matrix's scale and rotation but not its translation, turning
            // a local delta into a parent-space move.
            v.matrix.mapVectors(deltaVector)
            v.translationX = v.translationX + deltaVector.get(0)
            v.translationY = v.translationY + deltaVector.get(1)
        }

        private fun move(view: View, info: TransformInfo) {
            computeRenderOffset(view, info.pivotX, info.pivotY)
            adjustTranslation(view, info.deltaX, info.deltaY)
            // Clamps the product, e.g. 2.8 × 1.2 = 3.36 is stored as 3.0.
            var scale = view.scaleX * info.deltaScale
            scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale))
            view.scaleX = scale
            view.scaleY = scale
            val rotation = adjustAngle(view.rotation + info.deltaAngle)
            view.rotation = rotation
        }

        override fun onScale(view: View, detector: ScaleGestureDetector): Boolean {
            // The angle is measured against the span saved in onScaleBegin, since mPrevSpanVector
            // is not updated afterwards.
            val deltaAngle = if (isRotateEnabled) Vector2D.getAngle(
                mPrevSpanVector,
                detector.getCurrentSpanVector()
            ) else 0f
            val info = TransformInfo()
            info.deltaScale = if (isScaleEnabled) detector.getScaleFactor() else 1.0f
            info.deltaAngle = deltaAngle
            // The delta is taken from the focus recorded at gesture start, not from the previous
            // event.
            info.deltaX = if (isTranslateEnabled) detector.getFocusX() - mPivotX else 0.0f
            info.deltaY = if (isTranslateEnabled) detector.getFocusY() - mPivotY else 0.0f
            info.pivotX = mPivotX
            info.pivotY = mPivotY
            info.minimumScale = minimumScale
            info.maximumScale = maximumScale
            move(view, info)
            return false
        }

        override fun onScaleBegin(view: View, detector: ScaleGestureDetector): Boolean {
            mPivotX = detector.focusX
            mPivotY = detector.focusY
            mPrevSpanVector.set(detector.getCurrentSpanVector())
            return true
        }
    }

    private lateinit var mScaleGestureDetector: ScaleGestureDetector

    /**
     * Every constructor calls init, which creates the lateinit paints, paths and detector before
     * any draw or touch.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.apply {
            mPathPrev.reset()

            // Merges single-color strokes into one path. The paint color is overwritten on each
            // pass, so only the last stroke's case decides the color: brushColor when neither the
            // view nor that stroke is in multicolor mode, otherwise mLastColor.
            for (details: DrawingDetails in mListDrawingDetails) {
                if (!details.isMultiColorMode) {
                    mPathPrev.addPath(details.path)
                }
                val color = when {
                    !isMultiColorMode && !details.isMultiColorMode ->
                        brushColor
                    else -> {
                        mLastColor
                    }
                }
                mPaintHair.color = color
            }
            // Drawn as one path so overlapping single-color strokes are painted once rather than
            // blended twice.
            canvas.drawPath(mPathPrev, mPaintHair)

            // Multicolor strokes keep the color they were finished with and are drawn one by one
            // on top.
            for (details: DrawingDetails in mListDrawingDetails) {
                if (details.isMultiColorMode){
                    mPaintHair.color = details.color
                    canvas.drawPath(details.path, mPaintHair)
                }
            }

            mPaintHair.strokeWidth = strokeWidth
            // Leaves the paint at brushColor after every draw, which ACTION_UP reads as the
            // stroke's color.
            mPaintHair.color = brushColor
            canvas.drawPath(mPathHair, mPaintHair)
            if (brushVisibility) {
                // White ring at the offset ink position plus a small red dot at the raw touch
                // point.
                canvas.drawCircle(mX, mY - offset, strokeWidth / 2, mPaintCircle)
                canvas.drawCircle(mX, mY, 5F, mPaintOffsetCircle)
            }
            mBitmap?.let {
                // Drawn last so DST_ATOP clips everything drawn above to the bitmap; with no
                // bitmap, strokes stay unclipped.
                canvas.drawBitmap(it, 0F,0F, mPaintBitmap)
            }
        }
    }

    /**
     * Initialised while brushColor is still 0, before init runs; it gets a real color only when
     * isMultiColorMode is set to true.
     */
    private var mLastColor = brushColor

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.apply {
            // Two-finger events go only to the gesture detector and never extend the path; other
            // pointer counts draw nothing.
            if (this.pointerCount == 2) {
                mScaleGestureDetector.onTouchEvent(this@KtStickerPaintView, event)

            } else if (this.pointerCount == 1) {
                // Single-finger drawing is ignored while a scale gesture is still in progress.
                if (!mScaleGestureDetector.isInProgress) {
                    mX = event.x
                    mY = event.y
                    when (action) {
                        MotionEvent.ACTION_DOWN -> {
                            mPathHair.moveTo(event.x, event.y - offset)
                        }
                        MotionEvent.ACTION_MOVE -> {
                            mPathHair.lineTo(event.x, event.y - offset)
                        }
                        MotionEvent.ACTION_UP -> {
                            // This is brushColor as left by the last onDraw.
                            val color = mPaintHair.color
                            val details = DrawingDetails(mPathHair, color, isMultiColorMode)
                            mListDrawingDetails.add(details)
                            // A new stroke discards the redo history, as in usual undo stacks.
                            mListDrawingDetailsUndo.clear()
                            mPathHair = Path()
                        }
                        else -> return true
                    }
                    invalidate()
                }
            }
            // Every non-null event is consumed, including ones that draw nothing.
            return true
        }
        return false
    }

    private var mBitmap: Bitmap? = null
    fun setBitmap(bitmap: Bitmap) {
        try {
            // A bitmap that fits within the display box is used as is, without copying.
            if (bitmap.width > mDisplayWidth || bitmap.height > mDisplayHeight) {
                if (bitmap.width > bitmap.height) {
                    // Landscape is fitted to width, e.g. 2000×1000 on a 1080-wide box gives 0.54
                    // and 1080×540.
                    val scaleFactor = mDisplayWidth.toFloat() / bitmap.width
                    mBitmap = Bitmap.createScaledBitmap(
                        bitmap, (bitmap.width * scaleFactor).toInt(),
                        (bitmap.height * scaleFactor).toInt(), false
                    )
                } else if (bitmap.height > bitmap.width) {
                    val scaleFactor = mDisplayHeight.toFloat() / bitmap.height
                    mBitmap = Bitmap.createScaledBitmap(
                        bitmap, (bitmap.width * scaleFactor).toInt(),
                        (bitmap.height * scaleFactor).toInt(), false
                    )
                } else {
                    val scaleFactor = mDisplayWidth.toFloat() / bitmap.width
                    mBitmap = Bitmap.createScaledBitmap(
                        bitmap, (bitmap.width * scaleFactor).toInt(),
                        (bitmap.height * scaleFactor).toInt(), false
                    )
                }

                // Half the overflow after the first fit; only landscape or square images on a
                // short box, or portrait on a narrow box, can still go negative.
                val widthDiff = (mDisplayWidth - mBitmap!!.width) / 2
                val heightDiff = (mDisplayHeight - mBitmap!!.height) / 2
                if (widthDiff < 0 || heightDiff < 0) {
                    var tempWidth = mBitmap!!.width.toFloat()
                    var tempHeight = mBitmap!!.height.toFloat()
                    if (widthDiff < 0) {
                        val scaleFactor = tempWidth / widthDiff
                        val heightOffset = tempHeight / scaleFactor
                        tempWidth -= -widthDiff * 2
                        tempHeight -= -heightOffset * 2
                        mBitmap =
                            Bitmap.createScaledBitmap(
                                mBitmap!!,
                                tempWidth.toInt(),
                                tempHeight.toInt(),
                                false
                            )
                    } else if (heightDiff < 0) {
                        // Shrinks by the overflow while keeping aspect; e.g. 1080×990 in a
                        // 1080×900 box gives heightDiff -45, factor -22, widthOffset about -49.1,
                        // result 981×900.
                        val scaleFactor = tempHeight / heightDiff
                        val widthOffset = tempWidth / scaleFactor
                        tempHeight -= -heightDiff * 2
                        tempWidth -= -widthOffset * 2
                        mBitmap =
                            Bitmap.createScaledBitmap(
                                mBitmap!!,
                                tempWidth.toInt(),
                                tempHeight.toInt(),
                                false
                            )
                    }
                }
            } else {
                mBitmap = bitmap
            }
            var width = mBitmap!!.width
            var height = mBitmap!!.height
            // Sizes the view to the bitmap and centres it in a FrameLayout parent, so the bitmap
            // drawn at (0,0) covers the whole view.
            val params = FrameLayout.LayoutParams(width, height)
            params.gravity = Gravity.CENTER
            layoutParams = params
        } catch (e: Exception) {
            // Failures are printed and not rethrown; mBitmap may already hold an earlier step's
            // result.
            e.printStackTrace()
        }
    }

    /**
     * Moves the newest stroke to the redo stack; nothing happens when there is none.
     */
    fun onUndoClick() {
        if (mListDrawingDetails.isNotEmpty()){
            val element = mListDrawingDetails.removeAt(mListDrawingDetails.size-1)
            mListDrawingDetailsUndo.add(element)
            invalidate()
        }
    }

    /**
     * Restores the most recently undone stroke to the end of the drawing list.
     */
    fun onRedoClick() {
        if (mListDrawingDetailsUndo.isNotEmpty()){
            val element = mListDrawingDetailsUndo.removeAt(mListDrawingDetailsUndo.size-1)
            mListDrawingDetails.add(element)
            invalidate()
        }
    }

    /**
     * One finished stroke; color matters only for multicolor strokes, since onDraw recolors the
     * rest together.
     */
    data class DrawingDetails(val path: Path, val color: Int, val isMultiColorMode: Boolean)
}
