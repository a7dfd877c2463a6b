/*
 * Runs a full-screen background eraser for a bitmap handed in through the static receivedbitmap.
 * The image is scaled to screen size, copied into bitmapMaster, and edited in place by touch
 * strokes that erase, restore from the unedited copy, cut to a lasso outline, or flood-fill
 * similar colors to transparent. Every finished edit is appended to four parallel history lists so
 * that undo and redo can rebuild bitmapMaster by replaying them over lastEiditedBitmap in
 * UpdateCanvas. The touch listener installed by seterase maps screen positions to bitmap pixels
 * using the EraseImageView zoom and translation, and passes multi-finger gestures to that view for
 * zooming. On Done, the edit is carried onto the full-resolution original through a mask and
 * published as the static finalbitmap; on destroy, the working bitmap is written to a private PNG
 * file.
 */
package com.telrania.blendcollage.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrania.blendcollage.BrushView;
import com.telrania.blendcollage.EraseImageView;
import com.telrania.blendcollage.R;
import com.telrania.blendcollage.multitouch_utils.MultiTouchListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

/**
 * The lint suppression covers the touch listeners below, which consume events themselves without
 * calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class EraseCropActivity extends Activity {

    // constants
    public final static int NONE = 0;
    /**
     * Mode tags: RED erases, REDRAW restores, TARGET_AREA flood-fills a connected region,
     * TARGET_COLOR clears every similar pixel anywhere, and LASSO keeps only the inside of a drawn
     * outline. TARGET is the history tag stored for both target modes.
     */
    public final static int RED = 1;
    public final static int REDRAW = 2;
    public final static int TARGET_COLOR = 3;
    public final static int TARGET_AREA = 4;
    /**
     * ZOOM is only ever stored in MODE, while a multi-finger gesture runs; undo, redo and fit are
     * ignored until MODE is back to NONE.
     */
    public final static int ZOOM = 5;
    public final static int TARGET = 6;
    public final static int LASSO = 7;

    /**
     * Static hand-off slots: receivedbitmap is the input read by loadimage, finalbitmap is set
     * when Done is pressed, and bgbit is cleared in onDestroy.
     */
    public static Bitmap bgbit;
    public static Bitmap finalbitmap;
    public static Bitmap receivedbitmap;

    // Variables
    public float BRUSH_SIZE = 70;
    public int DRAWING_MODE = RED;
    /**
     * Once a single stroke has made this many move events, a second finger keeps drawing instead
     * of switching to zoom.
     */
    public int INITIAL_DRAWING_COUNT_LIMIT = 20;
    /**
     * Maximum per-channel RGB difference that compareColor accepts; the target modes overwrite it
     * with the threshold seekbar value, 0 to 50.
     */
    public int TOLERANCE = 50;
    /**
     * Maximum number of history entries; when it is reached, the oldest entry is folded into
     * lastEiditedBitmap before a new one is added.
     */
    public int UNDO_LIMIT = 10;
    /**
     * OFFSET moves the drawn point this many screen pixels above the finger. MODE holds NONE, 1
     * while a stroke is drawn, or ZOOM.
     */
    public int OFFSET = 10, MODE = NONE;

    public LinearLayout erasebtn, lassobtn, merasebtn, restorebtn, movebtn,
            resetbtn, undobtn, redobtn, donebtn;

    public ImageView eraseimg, lassoimg, meraseimg, restoreimg, moveimg,
            resetimg, undoimg, redoimg, doneimg;
    public TextView erasetext, lassotext, merasetext, restoretext, movetext,
            resettext, undotext, redotext, donetext;

    public SeekBar sizeseekbar, offsetseekbar, thresholdseekbar;

    public Bitmap originalBitmap, resizedBitmap;// given original Bitmap and
    // its screen-sized copy
    public Bitmap lastEiditedBitmap, highResolutionOutput;
    public Bitmap bitmapMaster;// Working Bitmap which
    // resides on screen and works as
    // Master Bit-map

    public Canvas canvasMaster;

    /**
     * Shows bitmapMaster and supplies the zoom and translation used to convert every touch into
     * bitmap pixels.
     */
    public EraseImageView drawingImageView;

    private static final int SHORT_DELAY = 500;

    private ArrayList<Path> paths = new ArrayList<Path>();// stores all touch
    // move paths

    private Path drawingPath;

    /**
     * Overlay that draws the brush circle and the live lasso outline on screen.
     */
    public BrushView brush;

    public int imageViewWidth, imageViewHeight, density;

    public Point mainViewSize;

    public int SAVE_COUNT = 0;
    public String imagePath;
    public int activecolor, deactivecolor;
    public RelativeLayout imageViewContainer;
    public RelativeLayout mainLayout;

    public LinearLayout topBar;

    public LinearLayout seeklayout, thresholdseeklayout;

    /**
     * brushSizes, erasing, paths and targetPointsArray are parallel: index i of each describes the
     * same edit, so every add or remove must touch all four together.
     */
    public Vector<Integer> brushSizes = new Vector<Integer>();
    public Vector<Integer> erasing = new Vector<Integer>();

    public boolean isImageResized, wasImageSaved;
    public float currentx = 0, currenty = 0;
    public boolean isPanning = false;

    /**
     * Redo counterparts of the four history lists, kept in the same parallel order and emptied
     * whenever a new edit is made.
     */
    public Vector<Integer> redoBrushSizes = new Vector<Integer>();
    public Vector<Integer> redoErasing = new Vector<Integer>();

    // for flood fill
    public boolean isBitmapUpdated;
    private ArrayList<Path> redoPaths = new ArrayList<Path>();
    /**
     * Pixels cleared by the current target operation; addDrawingPathToArrayList stores this vector
     * in targetPointsArray and replaces it with a fresh one.
     */
    public Vector<Point> targetPoints;
    private ArrayList<Vector<Point>> redoTargetPointsArray = new ArrayList<Vector<Point>>();
    private ArrayList<Vector<Point>> targetPointsArray = new ArrayList<Vector<Point>>();

    /**
     * Seed pixel of the last target operation, in bitmap coordinates, reused when the threshold
     * bar is released.
     */
    public int targetValueX, targetValueY;

    /**
     * When true, the next posted flood fill first reverts the previous fill so it can be redone
     * with the new tolerance.
     */
    public boolean isAsyncExecuteForThresholdChange;
    /**
     * Set once the current stroke reaches INITIAL_DRAWING_COUNT_LIMIT moves; reset on every touch
     * down and up.
     */
    public boolean IS_MULTIPLE_TOUCH_ERASING;
    /**
     * True once any point of the current stroke fell inside the bitmap; strokes that never do are
     * not recorded.
     */
    public boolean isTouchOnBitmap;
    public Boolean movemode = false;

    // for tracing the first touch for lasso tool

    public int lassoStartX, lassoStartY;

    // for multi-touch-erasing
    public int INITIAL_DRAWING_COUNT;

    /**
     * Vertical shift subtracted from tap positions in the target modes, in the place of OFFSET.
     */
    public float TARGET_OFFSET;

    /**
     * Stroke width in bitmap pixels, fixed at touch down from BRUSH_SIZE and the zoom at that
     * moment.
     */
    public int UPDATED_BRUSH_SIZE;

    public static void bginformation(Bitmap bitmap) {
        bgbit = bitmap;
    }

    /**
     * Sets the input that loadimage reads; if it is null when the activity starts, an error toast
     * is shown and the activity finishes.
     */
    public static void bitmapinformation(Bitmap bitmap) {
        receivedbitmap = bitmap;
    }

    /**
     * Gives the first stroke and the first target operation their own containers. It must run
     * before any touch listener fires; after that, addDrawingPathToArrayList replaces both after
     * each recorded edit.
     */
    private void AllocatrVariable() {

        drawingPath = new Path();
        targetPoints = new Vector<Point>();
    }

    /**
     * Scanline flood fill from pt. Each polled point is extended west and east across pixels that
     * match targetColor within TOLERANCE; each matched pixel is set to replacementColor and
     * recorded in targetPoints, and matching pixels directly above and below are queued. Matching
     * is always against the seed color, not the neighbour's color.
     */
    private void FloodFill(Bitmap bmp, Point pt, int targetColor,
                           int replacementColor) {

        // A transparent seed means the tap hit an already-erased area. Clearing isBitmapUpdated
        // keeps applyFloodFillWithProgressBar from recording an entry.
        if (targetColor == Color.TRANSPARENT) {
            isBitmapUpdated = false;
            return;
        }

        // The loop ends because the replacement here is transparent and compareColor rejects
        // transparent pixels, so a filled pixel never matches again.
        Queue<Point> q = new LinkedList<Point>();
        q.add(pt);
        while (q.size() > 0) {
            Point n = q.poll();
            // A point that was queued twice, or was filled by another run after it was queued,
            // fails this check and is skipped.
            if (!compareColor(bmp.getPixel(n.x, n.y), targetColor))
                continue;
            // w is the polled point itself and is moved in place; e starts one pixel to its right,
            // so the seed is covered by the west walk.
            Point w = n;
            Point e = new Point(n.x + 1, n.y);
            // The west walk runs only while x is greater than 0, so it never fills column 0; the
            // east walk likewise stops before the last column.
            while ((w.x > 0) && compareColor(bmp.getPixel(w.x, w.y), targetColor)) {
                bmp.setPixel(w.x, w.y, replacementColor);
                targetPoints.add(new Point(w.x, w.y));
                if (w.y > 0
                        && compareColor(bmp.getPixel(w.x, w.y - 1), targetColor))
                    q.add(new Point(w.x, w.y - 1));
                if (w.y < bmp.getHeight() - 1
                        && compareColor(bmp.getPixel(w.x, w.y + 1), targetColor))
                    q.add(new Point(w.x, w.y + 1));
                w.x--;
            }
            while ((e.x < bmp.getWidth() - 1)
                    && compareColor(bmp.getPixel(e.x, e.y), targetColor)) {
                bmp.setPixel(e.x, e.y, replacementColor);
                targetPoints.add(new Point(e.x, e.y));
                if (e.y > 0
                        && compareColor(bmp.getPixel(e.x, e.y - 1), targetColor))
                    q.add(new Point(e.x, e.y - 1));
                if (e.y < bmp.getHeight() - 1
                        && compareColor(bmp.getPixel(e.x, e.y + 1), targetColor))
                    q.add(new Point(e.x, e.y + 1));
                e.x++;
            }
        }
    }

    // adds the current Drawing Path, according to the current drawing mode,
    // to the arrays
    private void addDrawingPathToArrayList() {
        // if drawing limit reached (UNDO_LIMIT) ..update the
        // lastEiditedBitmap and remove the first entry from paths, erasing,
        // brushSizes arrays

        // for flood fill mode, targetPointArrays
        if (paths.size() >= UNDO_LIMIT) {
            // The oldest edit is folded into lastEiditedBitmap before it is dropped, so replays
            // that start from that bitmap still include it. With UNDO_LIMIT 10, the eleventh edit
            // folds in edit one.
            UpdateLastEiditedBitmapForUndoLimit();
            targetPointsArray.remove(0);
            paths.remove(0);
            erasing.remove(0);
            brushSizes.remove(0);
        }

        // An empty history means undo was disabled; the first new entry turns it back on, and any
        // new edit makes redo unavailable.
        if (paths.size() == 0) {
            undobtn.setEnabled(true);
            redobtn.setEnabled(false);
        }

        // Both target modes share the TARGET tag because replay only needs the recorded pixel
        // list, not how it was found.
        if (DRAWING_MODE == RED) {
            erasing.add(RED);
        } else if (DRAWING_MODE == REDRAW) {
            erasing.add(REDRAW);
        } else if (DRAWING_MODE == TARGET_AREA || DRAWING_MODE == TARGET_COLOR) {
            erasing.add(TARGET);
        } else if (DRAWING_MODE == LASSO) {
            erasing.add(LASSO);
        }
        brushSizes.add(UPDATED_BRUSH_SIZE);
        // The stored Path and Vector are handed over and fresh ones are allocated, so later
        // strokes cannot change entries that are already recorded.
        paths.add(drawingPath);
        drawingPath = new Path();

        targetPointsArray.add(targetPoints);
        targetPoints = new Vector<Point>();
    }

    /**
     * Maps a tap to bitmap pixels and, when it lands inside the bitmap, stores the seed and posts
     * the fill. A tap outside leaves isBitmapUpdated false, so a later threshold change does
     * nothing.
     */
    private void applyFloodFil(float x, float y) {
        isBitmapUpdated = false;
        float zoomLevel = getImageViewZoom();
        y = y - TARGET_OFFSET;
        PointF translation = getImageViewTranslation();

        // Screen to bitmap: x 300 with translation.x 50 at zoom 2.5 gives (300 - 50) / 2.5 = 100.
        // The int cast truncates toward zero, so a value of -0.5 becomes 0 and still passes the
        // bounds test below.
        final int targetValueX1 = (int) ((x - translation.x) / (zoomLevel));
        final int targetValueY1 = (int) ((y - translation.y) / (zoomLevel));

        if (targetValueX1 < 0 || targetValueX1 >= bitmapMaster.getWidth()
                || targetValueY1 < 0 || targetValueY1 >= bitmapMaster.getHeight())
            return;

        isBitmapUpdated = true;
        targetValueX = targetValueX1;
        targetValueY = targetValueY1;

        // A fresh tap must not revert the previous fill; only a threshold change sets this flag.
        isAsyncExecuteForThresholdChange = false;

        applyFloodFillWithProgressBar();
    }

    /**
     * Blocks touches on the whole window, runs the fill on the main thread 100 ms later, and
     * re-enables touches 100 ms after the fill finishes, so taps made during a long fill are
     * dropped.
     */
    private void applyFloodFillWithProgressBar() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // On a threshold change the last fill is reverted first, so the seed pixel has its
                // original color again instead of the transparent result.
                if (isAsyncExecuteForThresholdChange) {
                    undoForThresholdChange();
                }
                // The seed color is read from bitmapMaster at this point, after any revert, and
                // the tolerance used is whatever TOLERANCE holds now.
                FloodFill(
                        bitmapMaster,
                        new Point(targetValueX, targetValueY),
                        bitmapMaster.getPixel(targetValueX, targetValueY),
                        Color.TRANSPARENT
                );
                drawingImageView.invalidate();

                // applyFloodFil set the flag and FloodFill clears it for a transparent seed, so
                // only real fills are recorded. After a threshold change, the reverted entry has
                // already been removed, so the refill takes its place.
                if (isBitmapUpdated) {
                    addDrawingPathToArrayList();
                    resetRedoPathArrays();
                    undobtn.setEnabled(true);
                    redobtn.setEnabled(false);

                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getWindow()
                                .clearFlags(
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }, 100);

            }
        }, 100);
    }

    /**
     * Keeps only the pixels inside the lasso path. A copy of the current image is taken, the
     * master is cleared, the path is filled opaque, and the copy is drawn with SRC_IN so that it
     * survives only where the fill is.
     */
    private void applyLasso() {
        Bitmap original = bitmapMaster.copy(bitmapMaster.getConfig(), true);

        Canvas originalcanvas = new Canvas(original);
        originalcanvas.drawBitmap(bitmapMaster, 0, 0, null);

        // After this clear everything is transparent; only the part redrawn inside the path below
        // comes back.
        canvasMaster.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint lassoPaint = new Paint();
        lassoPaint.setAntiAlias(true);

        // Paint defaults to FILL style, so the open lasso path is filled as if it were closed back
        // to its start point.
        canvasMaster.drawPath(drawingPath, lassoPaint);

        lassoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvasMaster.drawBitmap(original, 0, 0, lassoPaint);
        drawingImageView.invalidate();
    }

    /**
     * Clears every pixel in the bitmap that is within TOLERANCE of the tapped color, whether
     * connected or not. A tap outside the bitmap or on a transparent pixel does nothing.
     */
    private void applyRePlaceColor(float x, float y) {
        isBitmapUpdated = false;

        float zoomLevel = getImageViewZoom();

        y = y - TARGET_OFFSET;
        PointF translation = getImageViewTranslation();

        final int targetValueX1 = (int) ((x - translation.x) / (zoomLevel));
        final int targetValueY1 = (int) ((y - translation.y) / (zoomLevel));

        if (targetValueX1 < 0 || targetValueX1 >= bitmapMaster.getWidth()
                || targetValueY1 < 0 || targetValueY1 >= bitmapMaster.getHeight()
                || bitmapMaster.getPixel(targetValueX1, targetValueY1) == Color.TRANSPARENT)
            return;

        targetValueX = targetValueX1;
        targetValueY = targetValueY1;

        rePlaceAcolorOfBitmap(bitmapMaster,
                bitmapMaster.getPixel(targetValueX1, targetValueY1),
                Color.TRANSPARENT);

        // An entry is recorded only when some pixel changed, and a new edit discards any pending
        // redo entries first.
        if (targetPoints.size() != 0) {
            isBitmapUpdated = true;
            if (redoPaths.size() > 0) {
                resetRedoPathArrays();
            }
            addDrawingPathToArrayList();
        }
    }

    /**
     * Redraws the whole accumulated stroke on every move event. Earlier segments are drawn again
     * over their own result, so only the newest segment shows a visible change.
     */
    private void drawOnTouchMove() {
        Paint paint = new Paint();

        // Erase: SRC mode writes the transparent color itself and replaces the alpha; the default
        // SRC_OVER would leave the pixels unchanged when drawing transparent.
        if (DRAWING_MODE == RED) {

            paint.setStrokeWidth(UPDATED_BRUSH_SIZE);
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            PorterDuffXfermode pdXm = new PorterDuffXfermode(PorterDuff.Mode.SRC);
            paint.setXfermode(pdXm);
        } else if (DRAWING_MODE == REDRAW) {
            paint.setStrokeWidth(UPDATED_BRUSH_SIZE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            BitmapShader mShader = new BitmapShader(resizedBitmap,
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setColor(Color.WHITE);
            paint.setShader(mShader);
        }
        canvasMaster.drawPath(drawingPath, paint);
        drawingImageView.invalidate();
    }

    /**
     * Extends the current stroke to the touch point in bitmap coordinates and tracks the
     * multi-touch and on-bitmap flags for seterase.
     */
    private void lineTopoint(Bitmap buffer, float x, float y) {
        // count the first moves; once the limit is reached multi-touch
        // erasing is allowed

        if (INITIAL_DRAWING_COUNT < INITIAL_DRAWING_COUNT_LIMIT) {
            // Counting stops at the limit, so with a limit of 20 the flag is set exactly on the
            // twentieth move.
            INITIAL_DRAWING_COUNT++;
            if (INITIAL_DRAWING_COUNT == INITIAL_DRAWING_COUNT_LIMIT)
                IS_MULTIPLE_TOUCH_ERASING = true;
        }

        float zoomLevel = getImageViewZoom();

        // OFFSET is subtracted here as in moveTopoint, so the whole stroke lands OFFSET screen
        // pixels above the finger.
        y = y - OFFSET;
        PointF translation = getImageViewTranslation();

        int bitmapX = (int) ((x - translation.x) / (zoomLevel));
        int bitmapY = (int) ((y - translation.y) / (zoomLevel));

        // The stroke counts as on the bitmap once any point is strictly inside; x or y equal to 0
        // does not count.
        if (!isTouchOnBitmap && bitmapX > 0
                && bitmapX < buffer.getWidth() && bitmapY > 0
                && bitmapY < buffer.getHeight()) {
            isTouchOnBitmap = true;
        }

        // Points are stored in bitmap coordinates, so the path replays the same at any later zoom.
        drawingPath.lineTo(bitmapX, bitmapY);
    }

    /**
     * If the image was never downscaled, the working bitmap is already full size and is simply
     * copied. Otherwise the edit is carried onto originalBitmap through a mask.
     */
    private void makeHighResolutionOutput() {
        if (isImageResized) {

            // The mask starts fully white and opaque. DST_OUT with the stretched master removes
            // the mask wherever the master is opaque, so the mask alpha ends up equal to how much
            // was erased at each spot.
            Bitmap maskBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
                    originalBitmap.getHeight(), originalBitmap.getConfig());
            Canvas maskCanvas = new Canvas(maskBitmap);
            Paint paint = new Paint();
            paint.setColor(Color.argb(255, 255, 255, 255));
            Rect srcRect = new Rect(0, 0, bitmapMaster.getWidth(),
                    bitmapMaster.getHeight());
            Rect dstRect = new Rect(0, 0, originalBitmap.getWidth(),
                    originalBitmap.getHeight());
            maskCanvas.drawRect(dstRect, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            maskCanvas.drawBitmap(bitmapMaster, srcRect, dstRect, paint);

            highResolutionOutput = null;
            highResolutionOutput = Bitmap.createBitmap(originalBitmap.getWidth(),
                    originalBitmap.getHeight(), originalBitmap.getConfig());

            // The original is drawn, then the mask removes it with DST_OUT. Master alpha 255 gives
            // mask 0 and keeps the pixel; alpha 0 gives mask 255 and clears it; alpha 128 keeps
            // roughly half, so soft edges carry over.
            Canvas resultCanvas = new Canvas(highResolutionOutput);
            resultCanvas.drawBitmap(originalBitmap, 0, 0, null);

            Paint highResPaint = new Paint();
            highResPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            resultCanvas.drawBitmap(maskBitmap, 0, 0, highResPaint);

        } else {
            highResolutionOutput = null;
            highResolutionOutput = bitmapMaster.copy(bitmapMaster.getConfig(),
                    true);
        }
    }

    // when touch is down ..start the drawing path at that position in
    // bitmap coordinates
    private void moveTopoint(float x, float y) {
        float zoomLevel = getImageViewZoom();

        y = y - OFFSET;

        // Starting any stroke discards redo entries, including a stroke that is later dropped.
        if (redoPaths.size() > 0)
            resetRedoPathArrays();

        PointF translation = getImageViewTranslation();

        int bitmapX = (int) ((x - translation.x) / (zoomLevel));
        int bitmapY = (int) ((y - translation.y) / (zoomLevel));
        drawingPath.moveTo(bitmapX, bitmapY);

        // The lasso start point is kept in bitmap coordinates, the same space as the path.
        if (DRAWING_MODE == LASSO) {
            lassoStartX = bitmapX;
            lassoStartY = bitmapY;
        }
        // The width is divided by zoom so the stroke keeps its on-screen size. For example,
        // BRUSH_SIZE 70 at zoom 2 gives 35 bitmap pixels; the int cast truncates, and the value
        // stays fixed for the rest of the stroke.
        UPDATED_BRUSH_SIZE = (int) (BRUSH_SIZE / zoomLevel);

    }

    /**
     * Rebuilds bitmapMaster from lastEiditedBitmap by replaying every history entry in order. With
     * autoclose true, the restore-mode tint and the view refresh are skipped, giving a plain image
     * for saving or export.
     */
    public void UpdateCanvas(boolean autoclose) {
        canvasMaster.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvasMaster.drawBitmap(lastEiditedBitmap, 0, 0, null);

        // Each entry is replayed in its recorded mode and at its recorded width, whatever the
        // current tool is.
        for (int i = 0; i < paths.size(); i++) {
            int eachBrushSize = brushSizes.get(i);
            int whichMode = erasing.get(i);
            Paint paint = new Paint();
            if (whichMode == RED) {
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);

                PorterDuffXfermode pdXm = new PorterDuffXfermode(
                        PorterDuff.Mode.SRC);
                paint.setXfermode(pdXm);

                paint.setStrokeWidth(eachBrushSize);
            } else if (whichMode == REDRAW) {
                paint.setStrokeWidth(eachBrushSize);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                BitmapShader mShader = new BitmapShader(resizedBitmap,
                        Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(Color.WHITE);
                paint.setShader(mShader);
            } else if (whichMode == LASSO) {
                Bitmap original = bitmapMaster.copy(bitmapMaster.getConfig(), true);
                Canvas originalcanvas = new Canvas(original);
                originalcanvas.drawBitmap(bitmapMaster, 0, 0, null);

                Canvas lassoCanvas = new Canvas(bitmapMaster);
                lassoCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                Paint lassoPaint = new Paint();

                lassoCanvas.drawPath(paths.get(i), lassoPaint);

                lassoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                lassoCanvas.drawBitmap(original, 0, 0, lassoPaint);
                continue;
            } else {
                // Target entries are replayed from their recorded pixel lists rather than
                // refilled, so they do not depend on the current TOLERANCE or on later pixel
                // colors.
                if (whichMode == TARGET) {

                    Vector<Point> fillPoints = targetPointsArray.get(i);

                    for (int k = 0; k < fillPoints.size(); k++) {
                        Point point = fillPoints.get(k);
                        bitmapMaster.setPixel(point.x, point.y, Color.TRANSPARENT);
                    }
                }
                // Lasso and target entries have no stroke to draw, so continue skips the drawPath
                // below.
                continue;
            }
            canvasMaster.drawPath(paths.get(i), paint);
        }

        if (!autoclose) {
            // Restore mode shows erased areas as the original under a green tint: the current
            // result is copied, the original is drawn, a translucent green is laid over it, and
            // the copy is drawn on top. This overlay is baked into bitmapMaster, so leaving
            // restore mode needs another replay.
            if (DRAWING_MODE == REDRAW) {
                Bitmap original = bitmapMaster.copy(bitmapMaster.getConfig(),
                        false);
                canvasMaster.drawBitmap(resizedBitmap, 0, 0, null);
                canvasMaster.drawColor(Color.argb(150, 0, 255, 20));
                canvasMaster.drawBitmap(original, 0, 0, null);
            }
            drawingImageView.invalidate();
        }
    }

    /**
     * Applies only entry 0, the oldest, to lastEiditedBitmap, using the same drawing rules as
     * UpdateCanvas. The caller removes that entry from all four lists afterwards.
     */
    public void UpdateLastEiditedBitmapForUndoLimit() {

        Canvas canvasObject = new Canvas(lastEiditedBitmap);

        // The loop body runs only once, for index 0.
        for (int i = 0; i < 1; i++) {
            int eachBrushSize = brushSizes.get(i);
            int whichMode = erasing.get(i);
            Paint paint = new Paint();
            if (whichMode == RED) {
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);

                PorterDuffXfermode pdXm = new PorterDuffXfermode(
                        PorterDuff.Mode.SRC);
                paint.setXfermode(pdXm);

                paint.setStrokeWidth(eachBrushSize);
            } else if (whichMode == REDRAW) {
                paint.setStrokeWidth(eachBrushSize);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                BitmapShader mShader = new BitmapShader(resizedBitmap,
                        Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(Color.WHITE);
                paint.setShader(mShader);
            } else if (whichMode == LASSO) {

                Bitmap original = lastEiditedBitmap.copy(lastEiditedBitmap.getConfig(), true);
                Canvas originalcanvas = new Canvas(original);
                originalcanvas.drawBitmap(lastEiditedBitmap, 0, 0, null);

                Canvas lassoCanvas = new Canvas(lastEiditedBitmap);
                lassoCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                Paint lassoPaint = new Paint();
                lassoPaint.setAntiAlias(true);

                lassoCanvas.drawPath(paths.get(i), lassoPaint);

                lassoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                lassoCanvas.drawBitmap(original, 0, 0, lassoPaint);
                continue;
            } else {
                if (whichMode == TARGET) {

                    Vector<Point> fillPoints = targetPointsArray.get(i);

                    for (int k = 0; k < fillPoints.size(); k++) {
                        Point point = fillPoints.get(k);
                        lastEiditedBitmap.setPixel(point.x, point.y, Color.TRANSPARENT);
                    }
                }
                continue;
            }
            canvasObject.drawPath(paths.get(i), paint);
        }
    }

    // UTILITY METHODS
    // returns true if the two colors are within the range defined by the
    // TOLERANCE variable
    public boolean compareColor(int strike, int color) {
        // Transparent on either side never matches; this keeps erased pixels out of every fill and
        // ends the flood fill.
        if (strike == Color.TRANSPARENT || color == Color.TRANSPARENT)
            return false;
        if (strike == color)
            return true;
        // Alpha is ignored and each RGB channel must be within TOLERANCE. With TOLERANCE 25, the
        // colors (100,120,140) and (110,100,140) differ by 10, 20 and 0 and match; with TOLERANCE
        // 15, the green difference of 20 fails.
        int rangeR = Math.abs(Color.red(strike) - Color.red(color));
        int rangeG = Math.abs(Color.green(strike) - Color.green(color));
        int rangeB = Math.abs(Color.blue(strike) - Color.blue(color));
        if (rangeR <= TOLERANCE && rangeB <= TOLERANCE && rangeG <= TOLERANCE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Leaving restore mode replays the history to remove the tint baked into bitmapMaster; with an
     * empty history, no replay runs.
     */
    public void eraseBtnClicked() {
        sethighlight(1);
        seeklayout.setVisibility(View.VISIBLE);
        if (DRAWING_MODE == REDRAW) {
            DRAWING_MODE = RED;
            if (paths.size() > 0) {
                UpdateCanvas(false);
            }
        }
        isPanning = false;
        DRAWING_MODE = RED;
        brush.setMode(1);
        brush.invalidate();
    }

    /**
     * The zoom reset is skipped while a stroke or a zoom gesture is in progress.
     */
    public void fitBtnClicked() {
        if (MODE == NONE) {
            drawingImageView.resetZoom();
        }
    }

    /**
     * Reads the PNG written by saveBmEditedToInternalStorage. It returns null when the file is
     * missing or cannot be read, and setBitMap then falls back to the resized image.
     */
    public Bitmap getBmEditedfromInternalStorage() {
        FileInputStream fis;
        try {
            fis = openFileInput("BITMAP_EDITED");
            Bitmap b = BitmapFactory.decodeStream(fis);
            fis.close();
            return b;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both accessors are read on every touch conversion; all mapping assumes screen = bitmap *
     * zoom + translation.
     */
    public PointF getImageViewTranslation() {
        return drawingImageView.getTransForm();
    }

    public float getImageViewZoom() {
        return drawingImageView.getCurrentZoom();
    }

    public void lassoBtnClicked() {
        sethighlight(2);

        seeklayout.setVisibility(View.VISIBLE);

        // Leaving restore mode replays the history so that the tint overlay is stripped from
        // bitmapMaster.
        if (DRAWING_MODE == REDRAW) {
            DRAWING_MODE = LASSO;
            UpdateCanvas(false);
        }
        isPanning = false;
        DRAWING_MODE = LASSO;
        brush.setMode(3);
        brush.invalidate();
    }

    /**
     * Drops any earlier bitmaps, takes the static input, and rebuilds everything from it. Setting
     * wasImageSaved to false makes setBitMap ignore any saved PNG.
     */
    public void loadimage() {
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (resizedBitmap != null) {
            resizedBitmap.recycle();
            resizedBitmap = null;
        }
        if (bitmapMaster != null) {
            bitmapMaster.recycle();
            bitmapMaster = null;
        }
        if (receivedbitmap != null)
            originalBitmap = receivedbitmap;
        else {
            Toast.makeText(EraseCropActivity.this,
                    R.string.text_unknown_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        wasImageSaved = false;
        fitBtnClicked();
        setBitMap();
    }

    /**
     * sethighlight installs the erase listener, so the MultiTouchListener must be set after it or
     * it would be replaced. Any later tool button installs the erase listener again.
     */
    public void moveBtnClicked() {
        movemode = true;
        seeklayout.setVisibility(View.GONE);
        sethighlight(8);
        drawingImageView.setOnTouchListener(new MultiTouchListener());
    }

    @Override
    public void onBackPressed() {
        // Reports cancel to the caller; finalbitmap is left unchanged.
        setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erasecrop);
        // The order matters: views are found, the display size is read for resizing, the image is
        // loaded, and the stroke containers are allocated before sethighlight installs the touch
        // listener.
        setids();
        setUiSize();

        loadimage();

        AllocatrVariable();
        sethighlight(0);

        // The restore tool is hidden here, although its click handler is still wired below.
        restorebtn.setVisibility(View.GONE);

        eraseBtnClicked();
        setOnClickActionsMethods();

        // Set after loadimage, so it affects only later setBitMap calls.
        wasImageSaved = true;

        // The brush preview starts at the center of the screen.
        updateBrush(mainViewSize.x / 2, mainViewSize.y / 2);
        sizeseekbar.setMax(150);
        // Progress p maps to BRUSH_SIZE 20 + p, so the range 0 to 150 gives 20 to 170, and the
        // initial size of 70 shows as 50.
        sizeseekbar.setProgress((int) (BRUSH_SIZE - 20));
        sizeseekbar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        BRUSH_SIZE = 20 + progress;
                        updateBrushWidth();
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        offsetseekbar.setMax(350);
        // The offset bar runs from 0 to 350 screen pixels and moves the preview at once through
        // updateBrushOffset.
        offsetseekbar.setProgress(OFFSET);
        offsetseekbar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        OFFSET = progress;
                        updateBrushOffset();
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        thresholdseekbar.setMax(50);
        // The threshold bar runs from 0 to 50 and starts at 25. TOLERANCE takes this value only
        // when an area tap is made or the bar is released in a target mode.
        thresholdseekbar.setProgress(25);
        thresholdseekbar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The new tolerance is applied only on release and only in a target mode;
                        // area mode reverts the last fill and refills it at the same seed.
                        if (DRAWING_MODE == TARGET_COLOR || DRAWING_MODE == TARGET_AREA) {
                            TOLERANCE = seekBar.getProgress();

                            // isBitmapUpdated is false after an undo, redo, reset or tap outside
                            // the image, so in those cases there is no fill to redo.
                            if (!isBitmapUpdated)
                                return;

                            if (DRAWING_MODE == TARGET_AREA) {
                                isAsyncExecuteForThresholdChange = true;
                                applyFloodFillWithProgressBar();
                            } else if (DRAWING_MODE == TARGET_COLOR) {
                                rePlaceAcolorOfBitmap(
                                        bitmapMaster,
                                        bitmapMaster.getPixel(targetValueX,
                                                targetValueY), Color.TRANSPARENT);
                            }

                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // The history is replayed with autoclose so that the restore tint is not saved, and
        // bitmapMaster is then written to the private PNG that setBitMap can reload.
        super.onDestroy();
        updateImagePathToSharedPreference();

        UpdateCanvas(true);

        saveBmEditedToInternalStorage(bitmapMaster);

        // The references are dropped after saving; the static bgbit is cleared as well.
        if (lastEiditedBitmap != null)
            lastEiditedBitmap = null;
        if (originalBitmap != null)
            originalBitmap = null;
        if (resizedBitmap != null)
            resizedBitmap = null;
        if (bitmapMaster != null)
            bitmapMaster = null;
        if (highResolutionOutput != null)
            highResolutionOutput = null;

        if (bgbit != null)
            bgbit = null;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Scans every pixel column by column, replacing the matches and recording them in
     * targetPoints. The cost grows with width times height, through one getPixel call and possibly
     * one setPixel call per pixel.
     */
    public void rePlaceAcolorOfBitmap(Bitmap buffer, int initialcolor,
                                      int finalcolor) {
        for (int i = 0; i < buffer.getWidth(); i++)
            for (int j = 0; j < buffer.getHeight(); j++)
                if (compareColor(buffer.getPixel(i, j), initialcolor)) {
                    buffer.setPixel(i, j, finalcolor);
                    targetPoints.add(new Point(i, j));
                }
        drawingImageView.invalidate();

    }

    /**
     * Moves the most recent redo entry from all four redo lists back onto the history, then
     * replays. It is ignored while a gesture is in progress.
     */
    public void redoBtnClicked() {
        sethighlight(6);
        seeklayout.setVisibility(View.GONE);
        if (MODE != NONE) {
            return;
        }
        // Clearing the flag keeps a later threshold change from reverting an entry it did not just
        // create.
        isBitmapUpdated = false;
        int redoPathCount = redoPaths.size();
        if (redoPathCount != 0) {
            if (redoPaths.size() == 1) {
                redobtn.setEnabled(false);
            }

            targetPointsArray.add(redoTargetPointsArray.remove(redoPathCount - 1));
            paths.add(redoPaths.remove(redoPathCount - 1));
            erasing.add(redoErasing.remove(redoPathCount - 1));
            brushSizes.add(redoBrushSizes.remove(redoPathCount - 1));

            if (undobtn.isEnabled() == false)
                undobtn.setEnabled(true);
            // redraw canvasMaster from the paths
            UpdateCanvas(false);
        }
    }

    public void resetBtnClicked() {
        sethighlight(4);
        seeklayout.setVisibility(View.GONE);
        // "Yes" is registered as the negative button and "No" as the neutral one; only "Yes"
        // clears the history and restarts from the resized image.
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
        alertBox.setTitle("Warning!");
        alertBox.setMessage("Progress will be lost. Are you sure?");
        alertBox.setNeutralButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertBox.setNegativeButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetPathArrays();
                        canvasMaster.drawBitmap(resizedBitmap, 0, 0, null);
                        if (lastEiditedBitmap != null) {
                            lastEiditedBitmap.recycle();
                            lastEiditedBitmap = null;
                        }
                        // The fresh copy becomes the new replay base, so undo after a reset cannot
                        // reach edits made before it.
                        lastEiditedBitmap = resizedBitmap.copy(
                                resizedBitmap.getConfig(), true);

                        drawingImageView.invalidate();

                        undobtn.setEnabled(false);
                        redobtn.setEnabled(false);
                        // for threshold change
                        isBitmapUpdated = false;
                    }
                });
        alertBox.show();
    }

    /**
     * Clears both the history and the redo lists together and disables both buttons.
     */
    public void resetPathArrays() {
        undobtn.setEnabled(false);
        redobtn.setEnabled(false);

        targetPointsArray.clear();
        redoTargetPointsArray.clear();
        paths.clear();
        brushSizes.clear();
        erasing.clear();
        redoPaths.clear();
        redoBrushSizes.clear();
        redoErasing.clear();
    }

    /**
     * Called whenever a new edit starts or is recorded, since redo only makes sense straight after
     * undo.
     */
    public void resetRedoPathArrays() {
        redobtn.setEnabled(false);

        redoTargetPointsArray.clear();
        redoPaths.clear();
        redoBrushSizes.clear();
        redoErasing.clear();
    }

    /**
     * The image is scaled to fit the screen width when it is wider than tall, and the
     * screen height otherwise.
     */
    public Bitmap resizeBitmapByCanvas() {
        float targetHeight = 0;
        float targetWidth = 0;
        float imageWidth = originalBitmap.getWidth();
        float imageHeight = originalBitmap.getHeight();
        // With a 1080 x 1920 view, a 4000 x 3000 image gives 1080 x 810, and a 3000 x 4000 image
        // gives 1440 x 1920, which is wider than the view.
        if (imageWidth > imageHeight) {
            targetHeight = imageViewWidth * imageHeight
                    / imageWidth;
            targetWidth = imageViewWidth;
        } else {
            targetHeight = imageViewHeight;
            targetWidth = imageViewHeight * imageWidth
                    / imageHeight;
        }
        // An image that is already smaller than the target in either dimension is used as it is,
        // and isImageResized stays false; for example, 800 x 600 against a width of 1080.
        if (targetWidth > imageWidth
                || targetHeight > imageHeight) {
            return originalBitmap;
        }
        Bitmap newCanvasBitmap = Bitmap
                .createBitmap((int) targetWidth, (int) targetHeight,
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newCanvasBitmap);
        float resizedImageHeight;
        float verticalPosition;
        // Both branches keep the aspect ratio, so resizedImageHeight equals targetHeight and
        // verticalPosition works out to 0, apart from float rounding.
        resizedImageHeight = (targetWidth / imageWidth)
                * imageHeight;
        {
            float horizontalPosition = 0;
            verticalPosition = (targetHeight - (resizedImageHeight)) / 2;
            Matrix m = new Matrix();
            m.postTranslate(horizontalPosition, verticalPosition);
            float scale = targetWidth / imageWidth;
            // preScale applies the scale before the existing translation, so the translation stays
            // in target pixels.
            m.preScale(scale, scale);
            Paint p = new Paint();
            p.setFilterBitmap(true);
            canvas.drawBitmap(originalBitmap, m, p);
        }
        isImageResized = true;
        return newCanvasBitmap;
    }

    public void restoreclick() {
        sethighlight(3);

        seeklayout.setVisibility(View.GONE);

        // The guard keeps repeated taps from stacking another tint layer on bitmapMaster.
        if (DRAWING_MODE != REDRAW) {
            Bitmap original = bitmapMaster.copy(bitmapMaster.getConfig(), false);
            canvasMaster.drawBitmap(resizedBitmap, 0, 0, null);
            canvasMaster.drawColor(Color.argb(150, 0, 255, 20));
            canvasMaster.drawBitmap(original, 0, 0, null);
        }
        isPanning = false;
        DRAWING_MODE = REDRAW;
        brush.setMode(1);
        brush.invalidate();
    }

    public void saveBmEditedToInternalStorage(Bitmap b) {
        FileOutputStream fos;
        try {
            fos = openFileOutput("BITMAP_EDITED", Context.MODE_PRIVATE);
            // PNG keeps the transparency of erased areas; the quality value is ignored for PNG.
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setBitMap() {
        // Clears the flag so that resizeBitmapByCanvas sets it again only when it actually scales.
        isImageResized = false;
        if (resizedBitmap != null) {
            resizedBitmap.recycle();
            resizedBitmap = null;
        }
        if (bitmapMaster != null) {
            bitmapMaster.recycle();
            bitmapMaster = null;
        }

        canvasMaster = null;

        resizedBitmap = resizeBitmapByCanvas();
        // A saved PNG, when present, becomes the replay base instead of the resized original.
        if (wasImageSaved) {
            Bitmap saved = getBmEditedfromInternalStorage();
            if (saved != null) {
                lastEiditedBitmap = saved.copy(Bitmap.Config.ARGB_8888,
                        true);
                saved.recycle();
                saved = null;
            } else
                lastEiditedBitmap = resizedBitmap.copy(
                        Bitmap.Config.ARGB_8888, true);
        } else
            lastEiditedBitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888,
                    true);

        // bitmapMaster is a separate bitmap drawn from lastEiditedBitmap, so edits never alter the
        // replay base directly.
        bitmapMaster = Bitmap.createBitmap(lastEiditedBitmap.getWidth(),
                lastEiditedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvasMaster = new Canvas(bitmapMaster);
        canvasMaster.drawBitmap(lastEiditedBitmap, 0, 0, null);

        drawingImageView.setImageBitmap(bitmapMaster);
        // The history refers to the bitmaps that were replaced, so it is cleared together with
        // both buttons.
        resetPathArrays();
    }

    public void setOnClickActionsMethods() {
        erasebtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                eraseBtnClicked();
            }
        });
        lassobtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                lassoBtnClicked();
            }
        });
        merasebtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                targetAreaBtnClicked();
            }
        });
        restorebtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                restoreclick();
            }
        });
        movebtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                moveBtnClicked();
            }
        });
        resetbtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                resetBtnClicked();
            }
        });
        undobtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                undoBtnClicked();
            }
        });
        redobtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                redoBtnClicked();
            }
        });
        donebtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // shareBtnClicked must run first, because it fills highResolutionOutput, which
                // then becomes the result.
                shareBtnClicked();
                finalbitmap = highResolutionOutput;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    public void setUiSize() {
        getWindowManager().getDefaultDisplay().getSize(
                mainViewSize = new Point());
        // density is truncated to an int, so 2.625 becomes 2; the image area is taken to be the
        // whole display.
        density = (int) (getResources().getDisplayMetrics().density);
        imageViewWidth = mainViewSize.x;
        imageViewHeight = mainViewSize.y;
    }

    public void seterase() {
        // Routes each touch either to zoom or to the current tool. Drawing happens only with one
        // finger, or with more once the stroke has passed the move limit.
        drawingImageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();

                if (isPanning
                        || !(event.getPointerCount() == 1 || IS_MULTIPLE_TOUCH_ERASING)) {
                    // A partly drawn stroke is discarded when zoom takes over: erase and restore
                    // replay the history to wipe the live-drawn pixels, and lasso just clears its
                    // outline.
                    if (INITIAL_DRAWING_COUNT > 0) {
                        if (DRAWING_MODE == RED || DRAWING_MODE == REDRAW) {
                            UpdateCanvas(false);
                            drawingPath.reset();
                        } else if (DRAWING_MODE == LASSO) {
                            drawingPath.reset();
                            brush.lessoLineDrawingPath.reset();
                            brush.invalidate();
                        }
                        INITIAL_DRAWING_COUNT = 0;
                    }

                    // The view handles pinch and pan; MODE = ZOOM then blocks undo, redo and fit
                    // until the fingers lift.
                    drawingImageView.onTouchEvent(event);
                    MODE = ZOOM;
                } else {
                    if (action == MotionEvent.ACTION_DOWN) {
                        isTouchOnBitmap = false;
                        // The event is forwarded first so that the view's matrix and translation
                        // are current before moveTopoint converts the point.
                        drawingImageView.onTouchEvent(event);// Setting the
                        // matrix/
                        // translation first
                        MODE = 1; // drawing in progress

                        // Each new stroke starts from zero moves, with multi-touch drawing off.
                        INITIAL_DRAWING_COUNT = 0;
                        IS_MULTIPLE_TOUCH_ERASING = false;

                        if (DRAWING_MODE == RED || DRAWING_MODE == REDRAW
                                || DRAWING_MODE == LASSO) {
                            moveTopoint(event.getX(), event.getY());

                        }
                        if (DRAWING_MODE == LASSO) {
                            brush.resetLessoLineDrawingPath(event.getX(),
                                    event.getY());
                        }

                        // The brush preview follows the raw finger position; the offset is applied
                        // inside BrushView.
                        updateBrush(event.getX(), event.getY());
                    } else if (action == MotionEvent.ACTION_MOVE
                            && MODE == 1) {
                        currentx = event.getX();
                        currenty = event.getY();

                        if (DRAWING_MODE == LASSO) {
                            brush.addLineToLessoLineDrawingPath(event.getX(),
                                    event.getY());
                        }
                        updateBrush(currentx, currenty);
                        if (DRAWING_MODE == RED || DRAWING_MODE == REDRAW
                                || DRAWING_MODE == LASSO) {
                            // The lasso only collects points here and is applied on lift; erase
                            // and restore draw at once.
                            lineTopoint(bitmapMaster, currentx, currenty);

                            if (DRAWING_MODE != LASSO) {
                                drawOnTouchMove();
                            }

                        }
                    } else if (action == MotionEvent.ACTION_UP
                            || action == MotionEvent.ACTION_POINTER_UP) {
                        // Only a touch that began as a drawing touch, with MODE 1, is finished
                        // here; target modes act on lift rather than on down.
                        if (MODE == 1) {
                            if (DRAWING_MODE == TARGET_AREA) {
                                // Each new area tap fills with the tolerance that the threshold
                                // seekbar shows.
                                TOLERANCE = thresholdseekbar.getProgress();
                                applyFloodFil(event.getX(), event.getY());
                            } else if (DRAWING_MODE == TARGET_COLOR) {
                                applyRePlaceColor(event.getX(), event.getY());
                            } else if (DRAWING_MODE == RED
                                    || DRAWING_MODE == REDRAW
                                    || DRAWING_MODE == LASSO) {

                                // A stroke with no move events, a plain tap, is neither applied
                                // nor recorded.
                                if (INITIAL_DRAWING_COUNT > 0) {
                                    if (DRAWING_MODE == LASSO) {
                                        brush.lessoLineDrawingPath.reset();
                                        brush.invalidate();
                                        if (isTouchOnBitmap) {
                                            applyLasso();
                                        }
                                    }
                                    // A stroke is recorded only if it touched the bitmap; an erase
                                    // stroke drawn entirely outside it changed no pixels.
                                    if (isTouchOnBitmap) {
                                        addDrawingPathToArrayList();
                                    }
                                }
                            }
                        }
                        IS_MULTIPLE_TOUCH_ERASING = false;
                        INITIAL_DRAWING_COUNT = 0;
                        MODE = NONE;
                    }
                }
                // Any lift ends the current mode, including a lift that ends a zoom gesture.
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_POINTER_UP)
                    MODE = NONE;
                return true;
            }
        });
    }

    /**
     * Greys every tool, installs the erase listener again and clears move mode, then highlights
     * the given tool: 1 erase, 2 lasso, 3 restore, 4 reset, 5 undo, 6 redo, 7 done, 8 move, 9 area
     * fill. A value of 0 leaves everything grey.
     */
    public void sethighlight(int i) {
        movemode = false;
        seterase();
        eraseimg.setColorFilter(deactivecolor);
        lassoimg.setColorFilter(deactivecolor);
        restoreimg.setColorFilter(deactivecolor);
        resetimg.setColorFilter(deactivecolor);
        undoimg.setColorFilter(deactivecolor);
        redoimg.setColorFilter(deactivecolor);
        doneimg.setColorFilter(deactivecolor);
        erasetext.setTextColor(deactivecolor);
        lassotext.setTextColor(deactivecolor);
        restoretext.setTextColor(deactivecolor);
        resettext.setTextColor(deactivecolor);
        undotext.setTextColor(deactivecolor);
        redotext.setTextColor(deactivecolor);
        donetext.setTextColor(deactivecolor);
        moveimg.setColorFilter(deactivecolor);
        movetext.setTextColor(deactivecolor);
        meraseimg.setColorFilter(deactivecolor);
        merasetext.setTextColor(deactivecolor);
        switch (i) {
            case 0:
                eraseimg.setColorFilter(deactivecolor);
                lassoimg.setColorFilter(deactivecolor);
                restoreimg.setColorFilter(deactivecolor);
                resetimg.setColorFilter(deactivecolor);
                undoimg.setColorFilter(deactivecolor);
                redoimg.setColorFilter(deactivecolor);
                doneimg.setColorFilter(deactivecolor);
                moveimg.setColorFilter(deactivecolor);
                erasetext.setTextColor(deactivecolor);
                lassotext.setTextColor(deactivecolor);
                restoretext.setTextColor(deactivecolor);
                resettext.setTextColor(deactivecolor);
                undotext.setTextColor(deactivecolor);
                redotext.setTextColor(deactivecolor);
                donetext.setTextColor(deactivecolor);
                movetext.setTextColor(deactivecolor);
                meraseimg.setColorFilter(deactivecolor);
                merasetext.setTextColor(deactivecolor);
                break;
            case 1:
                eraseimg.setColorFilter(activecolor);
                erasetext.setTextColor(activecolor);
                break;
            case 2:
                lassoimg.setColorFilter(activecolor);
                lassotext.setTextColor(activecolor);
                break;
            case 3:
                restoreimg.setColorFilter(activecolor);
                restoretext.setTextColor(activecolor);
                break;
            case 4:
                resetimg.setColorFilter(activecolor);
                resettext.setTextColor(activecolor);
                break;
            case 5:
                undoimg.setColorFilter(activecolor);
                undotext.setTextColor(activecolor);
                break;
            case 6:
                redoimg.setColorFilter(activecolor);
                redotext.setTextColor(activecolor);
                break;
            case 7:
                doneimg.setColorFilter(activecolor);
                donetext.setTextColor(activecolor);
                break;
            case 8:
                moveimg.setColorFilter(activecolor);
                movetext.setTextColor(activecolor);
                break;
            case 9:
                meraseimg.setColorFilter(activecolor);
                merasetext.setTextColor(activecolor);
                break;

            default:
                break;
        }

    }

    public void setids() {
        // Must run before any other setup touches the views; it also reads the active and inactive
        // tint colors.
        mainLayout = findViewById(R.id.mainlayout);
        drawingImageView = findViewById(R.id.eraseimageview);
        brush = findViewById(R.id.brushview);
        topBar = findViewById(R.id.topbuttonbar);
        imageViewContainer = findViewById(R.id.mainview);
        seeklayout = findViewById(R.id.seeklayout);
        thresholdseeklayout = findViewById(R.id.thresholdseeklayout);
        activecolor = getResources().getColor(R.color.colorPrimary);
        deactivecolor = getResources().getColor(R.color.black);
        sizeseekbar = findViewById(R.id.sizeseekbar);
        offsetseekbar = findViewById(R.id.offsetseekbar);
        thresholdseekbar = findViewById(R.id.thresholdseekbar);
        erasebtn = findViewById(R.id.erasebtn);
        lassobtn = findViewById(R.id.lassobtn);
        restorebtn = findViewById(R.id.restorebtn);
        movebtn = findViewById(R.id.movebtn);
        merasebtn = findViewById(R.id.merasebtn);
        resetbtn = findViewById(R.id.image_reset);
        undobtn = findViewById(R.id.undobtn);
        redobtn = findViewById(R.id.redobtn);
        donebtn = findViewById(R.id.donebtn);
        eraseimg = findViewById(R.id.eraseimg);
        lassoimg = findViewById(R.id.lassoimg);
        restoreimg = findViewById(R.id.restoreimg);
        moveimg = findViewById(R.id.moveimg);
        meraseimg = findViewById(R.id.meraseimg);
        resetimg = findViewById(R.id.resetimg);
        undoimg = findViewById(R.id.undoimg);
        redoimg = findViewById(R.id.redoimg);
        doneimg = findViewById(R.id.doneimg);
        erasetext = findViewById(R.id.erasetext);
        lassotext = findViewById(R.id.lassotext);
        restoretext = findViewById(R.id.restoretext);
        movetext = findViewById(R.id.movetext);
        merasetext = findViewById(R.id.merasetext);
        resettext = findViewById(R.id.resettext);
        undotext = findViewById(R.id.undotext);
        redotext = findViewById(R.id.redotext);
        donetext = findViewById(R.id.donetext);
    }

    public void shareBtnClicked() {
        sethighlight(7);
        seeklayout.setVisibility(View.GONE);
        // In restore mode bitmapMaster holds the tint overlay, so it is rebuilt plain first,
        // exported, and then the overlay is drawn back.
        if (DRAWING_MODE == REDRAW) {
            UpdateCanvas(true);
            makeHighResolutionOutput();
            Bitmap original = bitmapMaster.copy(bitmapMaster.getConfig(), false);
            canvasMaster.drawBitmap(resizedBitmap, 0, 0, null);
            canvasMaster.drawColor(Color.argb(150, 0, 255, 20));
            canvasMaster.drawBitmap(original, 0, 0, null);
        } else {
            makeHighResolutionOutput();
        }
    }

    public void targetAreaBtnClicked() {
        sethighlight(9);
        thresholdseeklayout.setVisibility(View.VISIBLE);
        seeklayout.setVisibility(View.GONE);
        // Switching in from another mode forgets the last fill, so a threshold change cannot
        // revert an unrelated entry.
        if (DRAWING_MODE != TARGET_AREA)
            isBitmapUpdated = false;
        if (DRAWING_MODE == REDRAW) {
            DRAWING_MODE = TARGET_AREA;
            UpdateCanvas(false);
        }
        // Only the last setMode call decides the brush mode, which here is 4.
        brush.setMode(2);
        DRAWING_MODE = TARGET_AREA;
        brush.setMode(4);
        isPanning = false;
        brush.invalidate();

    }

    /**
     * Moves the newest history entry from all four lists onto the redo lists, then replays what is
     * left. It is ignored while a gesture is in progress.
     */
    public void undoBtnClicked() {
        sethighlight(5);
        seeklayout.setVisibility(View.GONE);
        if (MODE != NONE) {
            return;
        }

        // Clearing the flag keeps the threshold bar from reverting an entry that is no longer the
        // fill it made.
        isBitmapUpdated = false;
        int pathCount = paths.size();
        if (pathCount != 0) {
            if (paths.size() == 1) {
                undobtn.setEnabled(false);
            }

            redoTargetPointsArray.add(targetPointsArray.remove(pathCount - 1));
            redoPaths.add(paths.remove(pathCount - 1));
            redoErasing.add(erasing.remove(pathCount - 1));
            redoBrushSizes.add(brushSizes.remove(pathCount - 1));
            if (redobtn.isEnabled() == false)
                redobtn.setEnabled(true);
            // undo from canvasMaster and redraw paths
            UpdateCanvas(false);
        }

    }

    /**
     * Reverts the newest entry only if it is a target fill, restoring each recorded pixel and
     * dropping the entry from all four lists. It expects a non-empty history.
     */
    public void undoForThresholdChange() {

        int lastpathIndex = paths.size() - 1;

        if (erasing.get(lastpathIndex) == TARGET) {
            Vector<Point> fillPoints = targetPointsArray.get(lastpathIndex);

            for (int k = 0; k < fillPoints.size(); k++) {
                Point point = fillPoints.get(k);
                // Pixels are restored from the unedited resized image, not from their state just
                // before the fill.
                bitmapMaster.setPixel(point.x, point.y,
                        resizedBitmap.getPixel(point.x, point.y));
            }
            targetPointsArray.remove(lastpathIndex);
            paths.remove(lastpathIndex);
            erasing.remove(lastpathIndex);
            brushSizes.remove(lastpathIndex);
        } else
            return;
    }

    /**
     * Moves the brush preview to the finger and sets its radius to half of BRUSH_SIZE, in screen
     * pixels.
     */
    public void updateBrush(float x, float y) {
        brush.offset = OFFSET;
        brush.centerx = x;
        brush.centery = y;
        brush.width = BRUSH_SIZE / 2;
        brush.invalidate();
    }

    public void updateBrushOffset() {
        int new_offset = OFFSET;
        // The preview moves by the change in offset: going from 10 to 60 shifts centery by 50.
        float differ_offset = new_offset - brush.offset;
        brush.centery += differ_offset;
        brush.offset = new_offset;
        brush.invalidate();
    }

    /**
     * Called on every size-bar change; the radius is half the on-screen brush width.
     */
    public void updateBrushWidth() {
        brush.width = BRUSH_SIZE / 2;
        brush.invalidate();
    }

    public void updateImagePathToSharedPreference() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        // imagePath is written only when it is set, while saveCount is written every time; apply
        // saves asynchronously.
        if (this.imagePath != null)
            editor.putString("imagePath", imagePath);
        editor.putInt("saveCount", SAVE_COUNT);
        editor.apply();
    }

}
