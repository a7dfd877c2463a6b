/*
 * Drives the effect screen and the filter screen under Robolectric with native graphics, and
 * checks which GPUImage filter each screen holds after taps and slider moves. The picture goes in
 * through a static bitmap field on each activity, and the results come back the same way:
 * EffectActivity.SEffectBitmap after Done, and FinalActivity.sShareBitmap after Save. The filter
 * in use is read by reflection, first the activity's GPUImage field and then that object's
 * mFilter, so these tests depend on those private field names. Tone-curve effects are checked by
 * loading the same asset into a fresh filter and comparing the curve points.
 */
package com.telrania.blendcollage;

import static com.telrania.blendcollage.TestSupport.solid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.blendcollage.activities.EffectActivity;
import com.telrania.blendcollage.activities.FiltersActivity;
import com.telrania.blendcollage.activities.FinalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/** Effects (EffectActivity) and filters (FiltersActivity) through the GPUImage stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsAndFiltersTest {

    /**
     * Opaque colour of the whole test picture; assertPicture samples it at the centre to show that
     * the picture came back with its pixels.
     */
    private static final int PICTURE_COLOR = 0xFF3366CC;

    /** Lays the effect list out so that its rows bind, then taps the icon of row position. */
    private static String tapEffect(RecyclerView list, int position) {
        // The list gets a large exact size and a layout pass, because
        // findViewHolderForAdapterPosition gives null for rows that were never laid out, and the
        // next line would then throw; 4000 wide covers the rows tapped here, up to position 20.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 400);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The click goes to the row's icon view, not the row itself, so the handler on that view
        // runs; the label is returned so that callers can check the position picked the effect
        // they meant.
        row.findViewById(R.id.item_effect_iv).performClick();
        return ((TextView) row.findViewById(R.id.item_effect_tv)).getText().toString();
    }

    private static GPUImageFilter shownFilter(Activity activity, String gpuImageField) {
        // There are two reflective reads: the activity's GPUImage object by the given field name,
        // then that object's mFilter, which is the filter set last.
        Object gpuImage = ReflectionHelpers.getField(activity, gpuImageField);
        return ReflectionHelpers.getField(gpuImage, "mFilter");
    }

    /** The filter is a tone curve holding the points of the named curve asset. */
    private static void assertCurveOf(String asset, GPUImageFilter filter) throws Exception {
        // The exact class is required, so a subclass of the tone-curve filter would fail here.
        assertSame(GPUImageToneCurveFilter.class, filter.getClass());
        // A fresh filter parses the same asset, which gives the expected curve points without
        // copying numbers into the test; try-with-resources closes the stream.
        GPUImageToneCurveFilter expected = new GPUImageToneCurveFilter();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            expected.setFromCurveFileInputStream(in);
        }
        PointF[][] want = ReflectionHelpers.getField(expected, "mCurves");
        // Guards against an asset that parses to no curves, since two empty arrays would otherwise
        // compare equal.
        assertTrue(want.length > 0);
        // assertArrayEquals compares the nested PointF arrays element by element, so the points
        // must match in order.
        assertArrayEquals(asset, want, ReflectionHelpers.getField(filter, "mCurves"));
    }

    private static void assertPicture(Bitmap bitmap) {
        // The size must be 40x30 and the colour at (20, 15), the centre, must match the picture
        // made by solid(40, 30, PICTURE_COLOR).
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        assertEquals(PICTURE_COLOR, bitmap.getPixel(20, 15));
    }

    @Test
    public void effectPickedFromTheListIsSetAndDoneHandsTheFilteredPictureBack() throws Exception {
        Bitmap picture = solid(40, 30, PICTURE_COLOR);
        EffectActivity.SEffectBitmap = picture;
        EffectActivity activity = Robolectric.buildActivity(EffectActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.effectsrecycler);

        // Each tap is checked by its label first, so a reordered list fails on the name before the
        // curve comparison runs.
        assertEquals("Lomo", tapEffect(list, 9));
        assertCurveOf("acv_lomo.acv", shownFilter(activity, "mGPUImage"));
        // Position 0 resets to the plain base filter; assertSame on the class rules out any
        // subclass.
        assertEquals("None", tapEffect(list, 0));
        assertSame(GPUImageFilter.class, shownFilter(activity, "mGPUImage").getClass());
        assertEquals("Berry", tapEffect(list, 20));
        assertCurveOf("av_berry.acv", shownFilter(activity, "mGPUImage"));

        // Done hands the result back through the static field, which must then hold a new bitmap
        // that still has the 40x30 size and centre colour checked by assertPicture.
        activity.findViewById(R.id.ib_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertNotSame(picture, EffectActivity.SEffectBitmap);
        assertPicture(EffectActivity.SEffectBitmap);
    }

    @Test
    public void backConfirmedLeavesTheEffectsWithoutAResultAndThePictureAsItWas() {
        Bitmap picture = solid(40, 30, PICTURE_COLOR);
        EffectActivity.SEffectBitmap = picture;
        EffectActivity activity = Robolectric.buildActivity(EffectActivity.class).setup().get();
        tapEffect(activity.findViewById(R.id.effectsrecycler), 3);

        // Back does not leave at once but shows a confirm dialog; only its positive button ends
        // the screen.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to exit?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the button click posted before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancelling leaves the very same bitmap object in the static field, even though the
        // effect at position 3 was tapped.
        assertSame(picture, EffectActivity.SEffectBitmap);
    }

    @Test
    public void withoutAPictureTheEffectsScreenTellsItAndCloses() {
        // A null picture is caught on start: the screen shows a toast and finishes instead of
        // failing.
        EffectActivity.SEffectBitmap = null;
        EffectActivity activity = Robolectric.buildActivity(EffectActivity.class).setup().get();
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Opens a slider's panel, moves the slider and gives the filter then shown. */
    private static GPUImageFilter slide(FiltersActivity activity, int panel, int bar, int progress) {
        // Tapping the panel is what shows the slider; the visibility check fails early if the
        // panel tap did not open it.
        activity.findViewById(panel).performClick();
        SeekBar seekBar = activity.findViewById(bar);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // setProgress calls the seek bar's listener during the call, so the filter returned below
        // already holds the new value.
        seekBar.setProgress(progress);
        return shownFilter(activity, "mGPUImage");
    }

    private static float value(GPUImageFilter filter, Class<?> type, String field) {
        // The class check comes first, so a wrong filter type fails on its class rather than on a
        // missing field.
        assertSame(type, filter.getClass());
        return ReflectionHelpers.<Float>getField(filter, field);
    }

    @Test
    public void eachSliderMapsItsProgressOntoItsFiltersRangeWithTheClamps() {
        FiltersActivity.sReceivedBitmap = solid(40, 30, PICTURE_COLOR);
        FiltersActivity activity = Robolectric.buildActivity(FiltersActivity.class).setup().get();

        // Brightness -1..1, raised to 20 below 20.
        assertEquals(0.2f, value(slide(activity, R.id.ll_brightness, R.id.sb_bright, 60),
                GPUImageBrightnessFilter.class, "mBrightness"), 1e-6f);
        // Brightness maps progress onto -1..1 as progress / 50 - 1: 60 gives 0.2, and 5 is first
        // raised to 20, which gives -0.6.
        assertEquals(-0.6f, value(slide(activity, R.id.ll_brightness, R.id.sb_bright, 5),
                GPUImageBrightnessFilter.class, "mBrightness"), 1e-6f);
        // Contrast 0..2, raised to 15 below 15; the brightness slider's panel closes.
        assertEquals(1.6f, value(slide(activity, R.id.ll_contrast, R.id.sb_contrast, 80),
                GPUImageContrastFilter.class, "mContrast"), 1e-6f);
        // Opening the contrast panel hid the brightness slider.
        assertEquals(View.GONE, activity.findViewById(R.id.sb_bright).getVisibility());
        // Contrast is progress / 50: 80 gives 1.6, and 3 is raised to 15, which gives 0.3.
        assertEquals(0.3f, value(slide(activity, R.id.ll_contrast, R.id.sb_contrast, 3),
                GPUImageContrastFilter.class, "mContrast"), 1e-6f);
        // Saturation 0..2, not clamped.
        assertEquals(0.2f, value(slide(activity, R.id.ll_saturation, R.id.sb_saturation, 10),
                GPUImageSaturationFilter.class, "mSaturation"), 1e-6f);
        // Vignette start 0..1, capped at 70.
        assertEquals(0.4f, value(slide(activity, R.id.ll_vignette, R.id.sb_vignette, 40),
                GPUImageVignetteFilter.class, "mVignetteStart"), 1e-6f);
        // Vignette start is progress / 100, so 40 gives 0.4 while 90 is capped at 70 and gives
        // 0.7; saturation above is progress / 50 with no clamp, so 10 gives 0.2.
        assertEquals(0.7f, value(slide(activity, R.id.ll_vignette, R.id.sb_vignette, 90),
                GPUImageVignetteFilter.class, "mVignetteStart"), 1e-6f);
    }

    @Test
    public void filtersPickAnEffectAfterASliderAndSaveHandsThePictureToTheFinalScreen() throws Exception {
        FiltersActivity.sReceivedBitmap = solid(40, 30, PICTURE_COLOR);
        FiltersActivity activity = Robolectric.buildActivity(FiltersActivity.class).setup().get();
        // A slider is moved first, so the next step shows that opening the effects list replaces
        // the brightness filter with the plain base one.
        slide(activity, R.id.ll_brightness, R.id.sb_bright, 70);

        activity.findViewById(R.id.ll_effects).performClick();
        RecyclerView list = activity.findViewById(R.id.rv_effects_filters);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertSame(GPUImageFilter.class, shownFilter(activity, "mGPUImage").getClass());
        // Aqua sits at position 18 of this screen's list.
        assertEquals("Aqua", tapEffect(list, 18));
        assertCurveOf("acv_aqua.acv", shownFilter(activity, "mGPUImage"));

        // Cleared first, so that assertPicture below proves Save set it, rather than a value left
        // by another test.
        FinalActivity.sShareBitmap = null;
        activity.findViewById(R.id.ll_save).performClick();
        assertPicture(FinalActivity.sShareBitmap);
        // Save starts the final screen and finishes this one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
