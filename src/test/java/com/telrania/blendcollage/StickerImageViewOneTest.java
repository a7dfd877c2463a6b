/*
 * Tests StickerImageViewOne inside a FrameLayout in a bare activity. Its delete callback and touch
 * callback bump counters in one-element arrays, which the lambdas can change. Each test draws the
 * frame or dispatches raw MotionEvents straight to the sticker, then idles the main looper so
 * layout and posted work finish before the asserts.
 */
package com.telrania.blendcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.telrania.blendcollage.view.StickerImageViewOne;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** StickerImageViewOne as a caller uses it: a picture at an opacity, touched, dragged, deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerImageViewOneTest {

    private final int[] mTouches = new int[1];
    private final int[] mDeletes = new int[1];

    /** A 100 x 100 sticker at the top left of a screen's frame, with listeners that count. */
    private StickerImageViewOne stickerIn(FrameLayout parent) {
        // The first callback counts deletes and the second counts touches.
        StickerImageViewOne sticker = new StickerImageViewOne(parent.getContext(),
                () -> mDeletes[0]++, () -> mTouches[0]++);
        parent.addView(sticker, new FrameLayout.LayoutParams(100, 100));
        // Idling lets layout give the sticker its 100 x 100 size before the test uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return sticker;
    }

    private static FrameLayout screen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        return parent;
    }

    @Test
    public void showsItsPictureAtItsOpacityOverWhatLiesBelow() {
        FrameLayout parent = screen();
        StickerImageViewOne sticker = stickerIn(parent);
        sticker.setImageBitmap(TestSupport.solid(40, 40, Color.RED));
        // At 128 of 255 over white, red stays 255 while green and blue become about 255 x (1 - 128
        // / 255) = 127, hence the tolerance of 2.
        sticker.setOpacity(128);
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap screen = TestSupport.solid(200, 200, Color.WHITE);
        parent.draw(new Canvas(screen));
        int shown = screen.getPixel(50, 50);
        assertEquals(255, Color.red(shown));
        assertEquals(127, Color.green(shown), 2);
        assertEquals(127, Color.blue(shown), 2);
        // (150, 150) lies outside the 100 px sticker, so white shows through.
        assertEquals(Color.WHITE, screen.getPixel(150, 150));
    }

    @Test
    public void aTouchReachesTheTouchListenerAndAFingerDragsTheSticker() {
        FrameLayout parent = screen();
        StickerImageViewOne sticker = stickerIn(parent);
        sticker.setImageBitmap(TestSupport.solid(40, 40, Color.RED));

        // The move from (50, 50) to (70, 60) is a shift of 20 and 10, which the sticker applies to
        // its own position; the coordinates are in the sticker's own frame.
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 70, 60, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 70, 60, 0));
        // The whole gesture produces one touch callback.
        assertEquals(1, mTouches[0]);
        assertEquals(20f, sticker.getX(), 0.01f);
        assertEquals(10f, sticker.getY(), 0.01f);
        assertEquals(0, mDeletes[0]);
    }

    @Test
    public void aTapOnTheDeleteCornerRemovesItAndTellsTheDeleteListener() {
        FrameLayout parent = screen();
        StickerImageViewOne sticker = stickerIn(parent);

        // (92, 8) is in the top right corner of the 100 px sticker; a tap there counts as a delete
        // and not as a touch.
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 92, 8, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 92, 8, 0));
        // Idling lets any posted removal run before the parent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, parent.getChildCount());
        assertNull(sticker.getParent());
        assertEquals(1, mDeletes[0]);
        assertEquals(0, mTouches[0]);
    }
}
