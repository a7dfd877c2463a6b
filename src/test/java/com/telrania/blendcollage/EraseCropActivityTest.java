/*
 * Drives the erase screen with synthetic touch events and reads the edited picture straight from
 * the image view's drawable, which the screen changes in place. Picture coordinates are turned
 * into view coordinates through the image matrix, so each touch lands on a known pixel whatever
 * fit the view chose. The picture goes in through EraseCropActivity.bitmapinformation before the
 * activity is built, and comes out of the static finalbitmap after Done. Erased pixels read as 0.
 */
package com.telrania.blendcollage;

import static com.telrania.blendcollage.TestSupport.drag;
import static com.telrania.blendcollage.TestSupport.drawn;
import static com.telrania.blendcollage.TestSupport.solid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telrania.blendcollage.activities.EraseCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The erase screen: erase strokes with undo and redo, magic erase, lasso, Done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseCropActivityTest {

    private static final int RED = 0xFFFF0000;

    private EraseCropActivity activity;
    private ImageView image;

    private void open(Bitmap picture) {
        // The picture must be handed over before the activity is built, because the screen checks
        // for it while starting.
        EraseCropActivity.bitmapinformation(picture);
        activity = Robolectric.buildActivity(EraseCropActivity.class).setup().get();
        image = activity.findViewById(R.id.eraseimageview);
    }

    /** The picture on screen (it is edited in place). */
    private int shown(int x, int y) {
        // Reads the drawable's current bitmap each time, since the screen edits that bitmap in
        // place.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(x, y);
    }

    /** Picture points (x, y pairs) in the view: mapped through the view's fit, and lower by the brush offset. */
    private float[] inView(int offset, float... xy) {
        float[] m = new float[9];
        // Only the scale and translation entries are used, so each axis maps as picture * scale +
        // translation; the offset is added to y only.
        image.getImageMatrix().getValues(m);
        float[] view = new float[xy.length];
        for (int i = 0; i < xy.length; i += 2) {
            view[i] = xy[i] * m[Matrix.MSCALE_X] + m[Matrix.MTRANS_X];
            view[i + 1] = xy[i + 1] * m[Matrix.MSCALE_Y] + m[Matrix.MTRANS_Y] + offset;
        }
        return view;
    }

    /** A finger through picture points (x, y pairs). */
    private void touch(int offset, float... xy) {
        drag(image, inView(offset, xy));
    }

    /** A second finger comes down at the view point (x, y) beside the first, still at (x0, y0), and both lift. */
    private void secondFinger(float x0, float y0, float x, float y) {
        // The two pointers get ids 0 and 1, and the first pointer keeps its coordinates at (x0,
        // y0) in both events.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x;
        at[1].y = y;
        long time = SystemClock.uptimeMillis();
        // Pointer index 1, shifted into the action bits, tells the view which pointer went down
        // and which went up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (int action : new int[]{MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_POINTER_UP | second}) {
            // The event has two pointers, pressure and size 1, and every other field 0; it is
            // recycled after dispatch.
            MotionEvent event = MotionEvent.obtain(time, time, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
            image.dispatchTouchEvent(event);
            event.recycle();
        }
        // A single-pointer ACTION_UP ends the gesture of the first finger.
        MotionEvent up = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x0, y0, 0);
        image.dispatchTouchEvent(up);
        up.recycle();
    }

    @Test
    public void aStrokeErasesUndoBringsItBackRedoErasesAgainAndDoneHandsOnTheOriginalSize() {
        // 640x200 is wider than the 320 px screen: the screen works on a 320x100 copy
        open(solid(640, 200, RED));
        // The stroke runs along y = 50 of the copy from x 40 to x 280, with the last point given
        // twice.
        touch(activity.OFFSET, 40, 50, 100, 50, 160, 50, 220, 50, 280, 50, 280, 50);
        // The stroke's centre is cleared, while (160, 5), 45 pixels above the line, keeps its red.
        assertEquals(0, shown(160, 50));
        assertEquals(RED, shown(160, 5));

        // Undo restores the stroke's pixels and redo clears them again, both on the same shown
        // bitmap.
        activity.findViewById(R.id.undobtn).performClick();
        assertEquals(RED, shown(160, 50));
        activity.findViewById(R.id.redobtn).performClick();
        assertEquals(0, shown(160, 50));

        activity.findViewById(R.id.donebtn).performClick();
        // Done scales the result back to the picture's own size: copy point (160, 50) becomes
        // (320, 100) at factor 2, and (160, 5) becomes (320, 10).
        Bitmap result = EraseCropActivity.finalbitmap;
        assertEquals(640, result.getWidth());
        assertEquals(200, result.getHeight());
        assertEquals(0, result.getPixel(320, 100));
        assertEquals(RED, result.getPixel(320, 10));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAPictureTheScreenSaysSoAndCloses() {
        // A null picture ends the screen with a toast instead of an error.
        EraseCropActivity.bitmapinformation(null);
        EraseCropActivity activity = Robolectric.buildActivity(EraseCropActivity.class).setup().get();
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void magicEraseClearsTheTouchedAreaWithinTheToleranceOnly() {
        // three bands: the touched colour, one 20 away on each channel, one 40 away
        Bitmap picture = solid(300, 100, 0xFF2040C0);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        // This colour fills x 100..200, while the first band keeps the solid colour of the
        // picture.
        paint.setColor(0xFF3454D4);
        canvas.drawRect(100, 0, 200, 100, paint);
        paint.setColor(0xFF4868E8);
        canvas.drawRect(200, 0, 300, 100, paint);
        open(picture);

        // In magic erase mode, a touch with offset 0 lands exactly on picture point (50, 50) in
        // the first band.
        activity.findViewById(R.id.merasebtn).performClick();
        touch(0, 50, 50, 50, 50);
        drawn(image); // drawn once, so that a later invalidate leaves it dirty
        // The main looper is advanced 300 ms, so work the touch posted runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertTrue("the screen is to be redrawn", image.isDirty());
        // The touched band and the band 20 away are both cleared, even at (150, 90) far from the
        // touch, while the band 40 away keeps its colour, so the tolerance lies between those two
        // gaps.
        assertEquals(0, shown(50, 50));
        assertEquals(0, shown(150, 90));
        assertEquals(0xFF4868E8, shown(250, 50));
    }

    @Test
    public void lassoKeepsOnlyTheInsideAndALassoASecondFingerCutShortIsForgotten() {
        open(solid(300, 100, RED));
        activity.findViewById(R.id.lassobtn).performClick();
        // a lasso begun on the left, cut short by a second finger
        float[] cut = inView(activity.OFFSET, 10, 10, 60, 10, 60, 90);
        // DOWN and MOVE events at each point, with no UP, leave the first lasso unfinished when
        // the second finger arrives.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cut[0], cut[1], 0);
        image.dispatchTouchEvent(down);
        for (int i = 2; i < cut.length; i += 2) {
            MotionEvent move = MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, cut[i], cut[i + 1], 0);
            image.dispatchTouchEvent(move);
            move.recycle();
        }
        // The second finger lands 40 view pixels to the right of the first finger's last point.
        secondFinger(cut[4], cut[5], cut[4] + 40, cut[5]);
        // A full rectangular lasso over x 100..200 and y 20..80 follows, closed on its repeated
        // last point.
        touch(activity.OFFSET, 100, 20, 200, 20, 200, 80, 100, 80, 100, 80);

        // (50, 30) lies inside the cut-short triangle through (10, 10), (60, 10) and (60, 90), yet
        // it is cleared, so that lasso kept nothing.
        assertEquals(0, shown(50, 30));

        // Inside the rectangle stays red, while points left of it, right of it and above it at y 5
        // are cleared.
        assertEquals(RED, shown(150, 50));
        assertEquals(0, shown(50, 50));
        assertEquals(0, shown(250, 50));
        assertEquals(0, shown(150, 5));
    }
}
