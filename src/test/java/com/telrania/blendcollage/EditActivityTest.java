/*
 * Runs the first editor with picture paths in its "paths" extra and checks what it builds: sticker
 * views in fl_stickers, the frame's layout params, the background ImageView's drawable and the
 * bitmap left in Edit2Activity.sBgBitmap. Pictures are written as PNGs into the app's cache
 * directory before the activity opens. Expected sizes follow from the 320 px screen: each picture
 * is scaled to 160 px wide with its height kept in proportion, and Done captures a 320x320 frame.
 * Lists are settled by idling the main looper for 100 ms instead of being laid out by hand.
 */
package com.telrania.blendcollage;

import static com.telrania.blendcollage.TestSupport.drag;
import static com.telrania.blendcollage.TestSupport.drawn;
import static com.telrania.blendcollage.TestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.blendcollage.activities.Edit2Activity;
import com.telrania.blendcollage.activities.EditActivity;
import com.telrania.blendcollage.view.NewStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** The blend editor on a 320 px wide screen: stickers from paths, ratios, backgrounds, flip, delete, Done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;

    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    private EditActivity activity;
    private ViewGroup stickers;

    /**
     * With no paths the editor opens empty, as the ratio, background and no-picture tests need.
     */
    private void open(String... paths) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("paths", paths);
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        stickers = activity.findViewById(R.id.fl_stickers);
    }

    /**
     * Runs 100 ms of main looper time so that posted layout and binding have happened before a row
     * is looked up.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View row(RecyclerView list, int position) {
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks a background: the dialog's choice, then the swatch at that position. */
    private void pickBackground(int choice, int position) {
        activity.findViewById(R.id.ll_background).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        row(activity.findViewById(R.id.rv_bg_local), position).performClick();
    }

    private static NewStickerView sticker(ViewGroup stickers, int index) {
        return (NewStickerView) stickers.getChildAt(index);
    }

    @Test
    public void eachPathBecomesAStickerAtHalfTheScreenWidthAndAGifIsSkipped() throws IOException {
        // The .gif file is never written, only its path passed, and the editor skips it: two
        // stickers remain. 640x320 becomes 160x80 with red at its centre (80, 40); 400x400 becomes
        // 160x160.
        open(writePng(dir, "wide.png", 640, 320, RED).getPath(), new File(dir, "moving.gif").getPath(),
                writePng(dir, "square.png", 400, 400, BLUE).getPath());

        assertEquals(2, stickers.getChildCount());
        Bitmap first = sticker(stickers, 0).getBitmap();
        Bitmap second = sticker(stickers, 1).getBitmap();
        assertEquals(160, first.getWidth());
        assertEquals(80, first.getHeight());
        assertEquals(RED, first.getPixel(80, 40));
        assertEquals(160, second.getHeight());
        assertEquals(BLUE, second.getPixel(80, 80));
    }

    @Test
    public void ratio16to9SizesTheFrameToItsWidthAndTurningMaps3to2To2to3() {
        open();
        View frame = activity.findViewById(R.id.fl_container);
        // Both are read before any ratio is chosen: the frame's width and its parent's height
        // bound the sizes that follow.
        int width = frame.getWidth();
        int height = ((View) frame.getParent()).getHeight();

        activity.findViewById(R.id.ll_ratio).performClick();
        RecyclerView ratios = activity.findViewById(R.id.rv_ratio);
        row(ratios, 4).findViewById(R.id.text).performClick();
        assertEquals(width, frame.getLayoutParams().width);
        // The division runs first, in integers: with a width of 320, 320 / 16 = 20 and 20 × 9 =
        // 180.
        assertEquals(9 * (width / 16), frame.getLayoutParams().height);

        row(ratios, 1).findViewById(R.id.text).performClick();
        // The turn button swaps the chosen ratio's sides, and row 1's own text changes from 3:2 to
        // 2:3.
        activity.findViewById(R.id.image_ratio_change).performClick();
        assertEquals("2:3", ((TextView) row(ratios, 1).findViewById(R.id.text)).getText().toString());
        // Now height-bound: the frame takes the parent's full height and a width of 2 × (height /
        // 3), so a height of 480 gives 320.
        assertEquals(2 * (height / 3), frame.getLayoutParams().width);
        assertEquals(height, frame.getLayoutParams().height);
    }

    @Test
    public void aColourAGradientAndATextureSetTheBackgroundAndNoneClearsIt() {
        open();
        ImageView background = activity.findViewById(R.id.image_bg);

        pickBackground(R.id.ll_dlg_color, 1);
        // Colour swatch 1 sets a ColorDrawable of R.color.blue.
        assertEquals(activity.getColor(R.color.blue), ((ColorDrawable) background.getBackground()).getColor());

        pickBackground(R.id.ll_dlg_gradient, 2);
        // The gradient is compared with a fresh decode by width and one pixel, since the shown
        // bitmap is a different object.
        Bitmap gradient = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_gradient_03);
        Bitmap shown = ((BitmapDrawable) background.getBackground()).getBitmap();
        assertEquals(gradient.getWidth(), shown.getWidth());
        assertEquals(gradient.getPixel(0, 0), shown.getPixel(0, 0));

        pickBackground(R.id.ll_dlg_texture, 0);
        BitmapDrawable texture = (BitmapDrawable) background.getBackground();
        // A texture is set as a BitmapDrawable that repeats both ways.
        assertSame(Shader.TileMode.REPEAT, texture.getTileModeX());
        assertSame(Shader.TileMode.REPEAT, texture.getTileModeY());
        assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pattern1).getPixel(0, 0),
                texture.getBitmap().getPixel(0, 0));

        activity.findViewById(R.id.ll_background).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dlg_none).performClick();
        assertNull(background.getBackground());
    }

    @Test
    public void flipMirrorsTheTouchedStickerAndDeleteRemovesIt() throws IOException {
        // the first picture is red on its left half, blue on its right
        Bitmap redBlue = TestSupport.solid(400, 200, RED);
        Paint blue = new Paint();
        blue.setColor(BLUE);
        new Canvas(redBlue).drawRect(200, 0, 400, 200, blue);
        File file = new File(dir, "redblue.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            redBlue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(file.getPath(), writePng(dir, "other.png", 400, 200, RED).getPath());
        NewStickerView first = sticker(stickers, 0);
        NewStickerView second = sticker(stickers, 1);

        // the picture is drawn 30 px in from the sticker's corner, at 160x80
        drag(first, 110, 70, 110, 70);
        // Touching a sticker shows the sticker bar, and flip and delete act on that touched
        // sticker.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_stickerbar).getVisibility());
        activity.findViewById(R.id.ll_sticker_flip).performClick();
        Bitmap shown = drawn(first);
        // The picture covers x 30 to 190 and y 30 to 110, so x 50 lies in its left half and x 170
        // in its right; after the flip the left shows blue and the right red.
        assertEquals(BLUE, shown.getPixel(50, 70));
        assertEquals(RED, shown.getPixel(170, 70));

        activity.findViewById(R.id.ll_sticker_delete).performClick();
        assertEquals(1, stickers.getChildCount());
        // Only the touched sticker goes; the other stays the same instance, and the bar is hidden
        // again.
        assertSame(second, stickers.getChildAt(0));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_stickerbar).getVisibility());
        // the deleted sticker is no longer the one that Edit works on
        activity.findViewById(R.id.ll_edit).performClick();
        // No activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutPicturesEditAndEffectsAskForThem() {
        open();
        activity.findViewById(R.id.ll_edit).performClick();
        assertEquals("Please add images...", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ll_effects).performClick();
        // Each button shows its own toast, so two have been shown; only the first one's text is
        // checked.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCameraPhotoBecomesAStickerAlsoWhenTheEditorWasRecreatedMeanwhile() throws IOException {
        TestSupport.installCamera();
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class).setup();
        controller.get().findViewById(R.id.ll_gallery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dlg_camera).performClick();
        // The capture request is read from the first instance before the activity is recreated.
        Intent capture = TestSupport.cameraRequest(controller.get());

        // recreate builds a new activity instance, so the photo's result reaches an editor other
        // than the one that asked for it, and the sticker must still appear there.
        activity = controller.recreate().get();
        TestSupport.takePhoto(activity, capture, BLUE);
        ViewGroup shown = activity.findViewById(R.id.fl_stickers);
        assertEquals(1, shown.getChildCount());
        assertEquals(BLUE, sticker(shown, 0).getBitmap().getPixel(5, 5));
    }

    @Test
    public void doneOpensTheSecondEditorWithTheCapturedFrameAndItsSize() throws IOException {
        open(writePng(dir, "one.png", 400, 200, RED).getPath());
        NewStickerView only = sticker(stickers, 0);

        // Done leaves the captured frame in Edit2Activity.sBgBitmap and starts the second editor
        // with its size.
        activity.findViewById(R.id.image_done).performClick();
        Bitmap frame = Edit2Activity.sBgBitmap;
        assertEquals(320, frame.getWidth());
        assertEquals(320, frame.getHeight());
        // Layout position plus translation gives where the sticker is drawn inside the frame.
        int left = (int) (only.getLeft() + only.getTranslationX());
        int top = (int) (only.getTop() + only.getTranslationY());
        // the picture, without the selection border (drawn 2 px either side of its edge)
        assertEquals(RED, frame.getPixel(left + 90, top + 70));
        // x 31 lies within the 2 px where the selection border would fall around the picture's
        // left edge at 30, so red here shows that the capture leaves the border out.
        assertEquals(RED, frame.getPixel(left + 31, top + 70));
        assertEquals(0xFFFFFFFF, frame.getPixel(315, 315)); // the frame's white, where no picture lies

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Edit2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(320, next.getIntExtra("width", 0));
        assertEquals(320, next.getIntExtra("height", 0));
        // The first editor finishes itself once it has started the second.
        assertTrue(activity.isFinishing());
    }
}
