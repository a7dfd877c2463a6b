/*
 * Drives the mask screen and the free crop screen under Robolectric with native graphics. Pictures
 * go in through the static MaskActivity.sBitmap field, and results come back through static
 * bitmaps on MaskActivity and EraseCropActivity. Helpers build each screen, trace a closed square
 * on the crop view and paint a three-colour picture whose halves and corner show any flip or turn.
 * Because pictures travel through static fields, each test sets sBitmap before building a screen.
 * The chain test hands each captured intent and result code back to the mask screen by hand,
 * standing in for the system's result delivery.
 */
package com.telrania.blendcollage;

import static com.telrania.blendcollage.TestSupport.drag;
import static com.telrania.blendcollage.TestSupport.drawn;
import static com.telrania.blendcollage.TestSupport.solid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.telrania.blendcollage.activities.EraseCropActivity;
import com.telrania.blendcollage.activities.FreeCropActivity;
import com.telrania.blendcollage.activities.MaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The mask screen (opacity, the crop chain) and the free crop screen (trace, crop, blur, rotate, flip, reset). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskAndCropTest {

    /**
     * All four colours carry full alpha 0xFF, so any lower alpha seen in a result comes from the
     * screen under test.
     */
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;
    private static final int GREEN = 0xFF00FF00;
    private static final int COLOUR = 0xFF3366CC;

    /**
     * The field is set before setup because the screen reads it while it is created; a null
     * picture leads to the error toast and finish checked below.
     */
    private static MaskActivity mask(Bitmap picture) {
        MaskActivity.sBitmap = picture;
        return Robolectric.buildActivity(MaskActivity.class).setup().get();
    }

    /**
     * The tests that pass a null intent set MaskActivity.sBitmap first, and the crop screen draws
     * that picture.
     */
    private static FreeCropActivity freeCrop(Intent intent) {
        return Robolectric.buildActivity(FreeCropActivity.class, intent).setup().get();
    }

    /** A tap hides the instruction, then a closed square is traced: 100 px either side of the centre. */
    private static void traceSquare(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Down and up at one point, so this gesture traces nothing.
        drag(view, x, y, x, y);
        // The path ends at (x - 100, y - 99), one pixel short of its start, and repeats that
        // point; the crop screen still treats the outline as closed, as the toast asserted later
        // shows.
        drag(view, x - 100, y - 100, x + 100, y - 100, x + 100, y + 100, x - 100, y + 100, x - 100, y - 99,
                x - 100, y - 99);
    }

    /** A square picture, red on the left half and blue on the right, with a green bottom right corner. */
    private static Bitmap redBlue() {
        Bitmap picture = solid(100, 100, RED);
        Paint paint = new Paint();
        paint.setColor(BLUE);
        new Canvas(picture).drawRect(50, 0, 100, 100, paint);
        paint.setColor(GREEN);
        // Drawn after the blue, so the 15 x 15 corner from 85 to 99 in both axes is green; with it
        // the picture has no symmetry that a mirror or quarter turn could hide.
        new Canvas(picture).drawRect(85, 85, 100, 100, paint);
        return picture;
    }

    @Test
    public void opacityProgressReturnsThePictureWithThatMuchLessAlpha() {
        MaskActivity activity = mask(solid(40, 30, COLOUR));
        activity.findViewById(R.id.ll_opacity).performClick();
        SeekBar opacity = activity.findViewById(R.id.sb_opacity);
        assertEquals(View.VISIBLE, opacity.getVisibility());
        // Progress 100 takes that much off full alpha: 255 - 100 = 155, checked on the preview and
        // in the saved pixel.
        opacity.setProgress(100);
        assertEquals(155, ((ImageView) activity.findViewById(R.id.image_main)).getImageAlpha());

        // Done writes the result back into the same static field the input came from, keeping the
        // 40 px width.
        activity.findViewById(R.id.image_done).performClick();
        Bitmap result = MaskActivity.sBitmap;
        assertEquals(40, result.getWidth());
        // The unsigned shift keeps the alpha byte positive; a signed shift would give a negative
        // number for 155, which is above 127.
        assertEquals(155, result.getPixel(20, 15) >>> 24);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCropChainReplacesThePictureWithTheHalvedResultOfTheEraseScreen() {
        MaskActivity activity = mask(solid(100, 100, COLOUR));
        activity.findViewById(R.id.ll_crop).performClick();
        // The crop screen is only recorded as started, so the test builds it from the captured
        // intent.
        Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FreeCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        FreeCropActivity crop = freeCrop(cropIntent);
        traceSquare(crop.findViewById(R.id.fcv));
        crop.findViewById(R.id.ll_crop).performClick();
        // Passing the crop screen's result code back makes the mask screen take its next step and
        // start the erase screen.
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), null);

        Intent eraseIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EraseCropActivity.class.getName(), eraseIntent.getComponent().getClassName());
        EraseCropActivity erase = Robolectric.buildActivity(EraseCropActivity.class, eraseIntent).setup().get();
        // Done is pressed without any erasing, so finalbitmap holds what the erase screen
        // received.
        erase.findViewById(R.id.donebtn).performClick();
        shadowOf(activity).receiveResult(eraseIntent, shadowOf(erase).getResultCode(), null);

        Bitmap erased = EraseCropActivity.finalbitmap;
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_main)).getDrawable()).getBitmap();
        // The picture is shown at half size in each dimension, so shown pixel (p) matches erased
        // pixel (2p): (80, 80) reads (160, 160) inside the traced square and (5, 5) reads (10, 10)
        // outside it.
        assertEquals(erased.getWidth() / 2, shown.getWidth());
        assertEquals(erased.getHeight() / 2, shown.getHeight());
        for (int[] p : new int[][]{{5, 5}, {80, 80}}) {
            assertEquals(erased.getPixel(2 * p[0], 2 * p[1]), shown.getPixel(p[0], p[1]));
        }
        activity.findViewById(R.id.image_done).performClick();
        assertEquals(shown.getWidth(), MaskActivity.sBitmap.getWidth());
        assertEquals(COLOUR, MaskActivity.sBitmap.getPixel(80, 80));
        assertEquals(0, MaskActivity.sBitmap.getPixel(5, 5));
    }

    @Test
    public void withoutAPictureTheMaskScreenShowsTheErrorAndCloses() {
        MaskActivity activity = mask(null);
        assertEquals(activity.getString(R.string.text_unknown_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTracedOutlineThenCropHandsOnThePictureCutOutAlongIt() {
        MaskActivity.sBitmap = solid(100, 100, COLOUR);
        FreeCropActivity activity = freeCrop(null);
        View view = activity.findViewById(R.id.fcv);
        traceSquare(view);
        assertEquals("Click on Crop Button...", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ll_crop).performClick();

        // the 100 px picture is fitted to the 320 px screen; the square is 100 px around its centre
        Bitmap cut = EraseCropActivity.receivedbitmap;
        assertEquals(320, cut.getWidth());
        assertEquals(320, cut.getHeight());
        // With the centre at 160, the square spans 60 to 260, so (160, 160) keeps the colour while
        // (5, 5) and (315, 315) fall outside it and are transparent.
        assertEquals(COLOUR, cut.getPixel(160, 160));
        assertEquals(0, cut.getPixel(5, 5));
        assertEquals(0, cut.getPixel(315, 315));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blurBeforeACropOnlyAsksForTheCrop() {
        MaskActivity.sBitmap = solid(100, 100, COLOUR);
        FreeCropActivity activity = freeCrop(null);
        // With no trace yet, blur is refused with a toast and its slider stays hidden.
        activity.findViewById(R.id.ll_blur).performClick();
        assertEquals("Please Crop the Image...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.sb_blur).getVisibility());
    }

    @Test
    public void flipMirrorsRotateTurnsTheOriginalAQuarterAndResetDropsTheOutline() {
        MaskActivity.sBitmap = redBlue();
        FreeCropActivity activity = freeCrop(null);
        View view = activity.findViewById(R.id.fcv);
        // The centre of the laid-out crop view, where the fitted picture is centred.
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2;

        activity.findViewById(R.id.ll_flip).performClick();
        Bitmap shown = drawn(view);
        // After the mirror, blue lies left of the centre and red lies right of it.
        assertEquals(BLUE, shown.getPixel(x - 100, y));
        assertEquals(RED, shown.getPixel(x + 100, y));

        activity.findViewById(R.id.ll_rotate).performClick();
        shown = drawn(view);
        // The turn is applied to the unflipped picture: red, the left half, is now on top, so the
        // turn is clockwise; the bottom right green corner moves to the bottom left. At the 3.2
        // scale of the 320 px fit, the corner spans 112 to 160 px from the centre, so 140 lands
        // inside it.
        assertEquals(RED, shown.getPixel(x, y - 100));
        assertEquals(BLUE, shown.getPixel(x, y + 100));
        assertEquals(GREEN, shown.getPixel(x - 140, y + 140));

        // a flip after the turn still mirrors left to right, as seen on screen
        activity.findViewById(R.id.ll_flip).performClick();
        shown = drawn(view);
        // Red stays on top because a left to right mirror keeps vertical positions, while green
        // moves from x - 140 to x + 140.
        assertEquals(RED, shown.getPixel(x, y - 100));
        assertEquals(GREEN, shown.getPixel(x + 140, y + 140));

        // blur after a trace shows the cut; reset brings the whole picture back and forgets the outline
        traceSquare(view);
        activity.findViewById(R.id.ll_blur).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sb_blur).getVisibility());
        // (x - 150, y - 150) lies outside the traced square but inside the picture, so it is
        // transparent after the cut and red again after reset.
        assertEquals(0, drawn(view).getPixel(x - 150, y - 150));
        activity.findViewById(R.id.ll_reset).performClick();
        assertEquals(RED, drawn(view).getPixel(x - 150, y - 150));
        // With the outline forgotten, crop is refused as it is before any trace, and the screen
        // stays open.
        activity.findViewById(R.id.ll_crop).performClick();
        assertEquals("Please Crop the Image...", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
