/*
 * Runs the paint screen on a 200 x 100 picture whose left half is opaque grey, handed in through
 * the static SPAINTBITMAP field that the screen also writes its result back to. One stroke across
 * both halves in the palette's fourth colour checks that paint lands only on opaque pixels. It
 * also checks that undo removes the stroke, redo brings it back, and Done returns the painted
 * picture at its original size.
 */
package com.telrania.blendcollage;

import static com.telrania.blendcollage.TestSupport.drag;
import static com.telrania.blendcollage.TestSupport.drawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.blendcollage.activities.StickerPaintActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The paint screen: strokes in the chosen colour over the picture's opaque pixels, undo, Done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPaintActivityTest {

    private static final int GREY = 0xFF808080;

    @Test
    public void aStrokeInTheChosenColourShowsOverTheOpaquePixelsOnlyUndoRemovesItDoneHandsItBack() {
        // the left half of the picture is opaque, the right half transparent
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                picture.setPixel(x, y, GREY);
            }
        }
        StickerPaintActivity.SPAINTBITMAP = picture;
        StickerPaintActivity activity = Robolectric.buildActivity(StickerPaintActivity.class).setup().get();
        View paintView = activity.findViewById(R.id.sticker_paint_view);

        RecyclerView colours = activity.findViewById(R.id.rv_hair_colors);
        // Position 3 is the fourth colour; its value is read back from colorPeanut to compare
        // against.
        colours.findViewHolderForAdapterPosition(3).itemView.performClick();
        int peanut = ContextCompat.getColor(activity, R.color.colorPeanut);

        // A line at y = 50 from x = 20 to 190 crosses the opaque half into the transparent half;
        // the final point is repeated.
        drag(paintView, 20, 50, 80, 50, 140, 50, 190, 50, 190, 50);
        assertEquals(peanut, drawn(paintView).getPixel(50, 50));
        activity.findViewById(R.id.ll_undo).performClick();
        assertEquals(GREY, drawn(paintView).getPixel(50, 50));
        // Redo brings the stroke back, so Done has it to save.
        activity.findViewById(R.id.ll_redo).performClick();

        activity.findViewById(R.id.ll_done).performClick();
        Bitmap painted = StickerPaintActivity.SPAINTBITMAP;
        assertEquals(200, painted.getWidth());
        assertEquals(100, painted.getHeight());
        assertEquals(peanut, painted.getPixel(50, 50));
        // (50, 5) lies above the stroke and stays grey; (150, 50) is on the stroke but in the
        // transparent half and stays 0.
        assertEquals(GREY, painted.getPixel(50, 5));
        assertEquals(0, painted.getPixel(150, 50));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
