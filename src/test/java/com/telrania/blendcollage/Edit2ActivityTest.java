/*
 * Exercises the second editor against the test server, launched with a solid 200x150 bitmap in its
 * static sBgBitmap and the same size in its extras. Tabs are chosen by row position in
 * rv_main_category, and the overlay and sticker tabs share the grid rv_overlays, whose adapter is
 * swapped between category names and item images. Grid contents are compared as colour sets, so
 * row order does not matter. Unlocking is judged by the files that land under external storage,
 * and the text tools by the TextSticker's text and its paint, read by reflection.
 */
package com.telrania.blendcollage;

import static com.telrania.blendcollage.TestSupport.idleUntil;
import static com.telrania.blendcollage.TestSupport.rowTexts;
import static com.telrania.blendcollage.TestSupport.servedColor;
import static com.telrania.blendcollage.TestSupport.shownColor;
import static com.telrania.blendcollage.TestSupport.solid;
import static com.telrania.blendcollage.TestSupport.writePng;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.TextSticker.TextSticker;
import com.TextSticker.TextStickerView;
import com.flask.colorpicker.ColorPickerView;
import com.telrania.blendcollage.activities.Edit2Activity;
import com.telrania.blendcollage.activities.FinalActivity;
import com.telrania.blendcollage.view.NewStickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The second editor: overlays and stickers from the server, text stickers, Save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Edit2ActivityTest {

    /**
     * The fill of the bitmap handed to the editor; the Save test reads it back at the collage's
     * centre.
     */
    private static final int BACKGROUND = 0xFF224466;
    /**
     * These four are row positions in rv_main_category as tab() clicks them: overlays, stickers,
     * text, save.
     */
    private static final int OVERLAYS = 0;
    private static final int STICKERS = 1;
    private static final int TEXT = 2;
    private static final int SAVE = 3;

    private Application app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    private Edit2Activity launch() {
        // The static bitmap must be set before the activity is built; the extras repeat its
        // 200x150 size, which the Save test expects as the collage's size.
        Edit2Activity.sBgBitmap = solid(200, 150, BACKGROUND);
        Intent intent = new Intent(app, Edit2Activity.class).putExtra("width", 200).putExtra("height", 150);
        return Robolectric.buildActivity(Edit2Activity.class, intent).setup().get();
    }

    /** Lays the list out so that its rows bind and gives the row at that position. */
    private static View row(RecyclerView list, int position) {
        // A fixed 1080x4000 measure and layout bind the rows without a window. Each call lays out
        // again, so a row can be read right after the adapter has been swapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tab(Edit2Activity activity, int position) {
        row(activity.findViewById(R.id.rv_main_category), position).performClick();
    }

    private static void textButton(Edit2Activity activity, int position) {
        // The click goes to the row's image_rv_text child, not to the row itself.
        row(activity.findViewById(R.id.rv_text), position).findViewById(R.id.image_rv_text).performClick();
    }

    /** Waits until both category lists of refs 270 and 201 have come in. */
    private static void awaitCategories(Edit2Activity activity) throws InterruptedException {
        // Both lists must hold two entries: the overlay test reads two overlay categories and the
        // sticker test two sticker categories.
        idleUntil(() -> ((List<?>) ReflectionHelpers.getField(activity, "mListOverlays")).size() == 2
                && ((List<?>) ReflectionHelpers.getField(activity, "mListStickers")).size() == 2);
    }

    /**
     * Each row is laid out and its image's colour read; as a set, order is ignored and equal
     * colours collapse. Three rows in three colours give a set of three, which must equal the set
     * for the three served files.
     */
    private static Set<Integer> shownColors(RecyclerView grid) {
        Set<Integer> colors = new HashSet<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            colors.add(shownColor(row(grid, i).findViewById(R.id.image)));
        }
        return colors;
    }

    private static Set<Integer> servedColors(String... images) {
        Set<Integer> colors = new HashSet<>();
        for (String image : images) {
            colors.add(servedColor(image));
        }
        return colors;
    }

    /**
     * The parts are joined as strings, so folder must begin and end with "/", as every caller's
     * does: "/.BlendCollageOverlays/" and "com.example.overlays.lightleaks" give the folder of
     * that name under external storage.
     */
    private static File packageFolder(String folder, String packageId) {
        return new File(Environment.getExternalStorageDirectory() + folder + packageId);
    }

    @Test
    public void overlayCategoryUnlockedSavesItsItemsAndATappedOneBecomesASticker() throws Exception {
        // Read and write access are granted before launch, since this test expects the unlocked
        // items to be written to the package folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Edit2Activity activity = launch();
        awaitCategories(activity);
        RecyclerView grid = activity.findViewById(R.id.rv_overlays);

        tab(activity, OVERLAYS);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(Arrays.asList("Light Leaks", "Bokeh"), rowTexts(grid, R.id.text));

        // Tapping a category row keeps the grid visible and swaps in that category's three items.
        row(grid, 0).performClick();
        idleUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == 3);
        Set<Integer> items = servedColors("overlay_light_leaks_1.png", "overlay_light_leaks_2.png",
                "overlay_light_leaks_3.png");
        // The item images load asynchronously, so the test waits until the grid shows all three
        // served colours.
        idleUntil(() -> shownColors(grid).equals(items));

        // The items adapter is kept so that the wait after unlocking can see it replaced.
        RecyclerView.Adapter<?> offer = grid.getAdapter();
        // In a locked category a tapped item opens the unlock dialog instead of adding a sticker.
        row(grid, 1).findViewById(R.id.image).performClick();
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Free Overlays!", shadowOf(unlock).getTitle().toString());
        unlock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> grid.getAdapter() != offer && grid.getVisibility() == View.VISIBLE);

        File folder = packageFolder("/.BlendCollageOverlays/", "com.example.overlays.lightleaks");
        // File.list gives no set order, so the names are sorted before they are compared.
        String[] files = folder.list();
        Arrays.sort(files);
        assertArrayEquals(new String[]{"overlay_light_leaks_1.png", "overlay_light_leaks_2.png",
                "overlay_light_leaks_3.png"}, files);
        assertEquals(items, shownColors(grid));

        // The colour is read before the tap, because the tap hides the grid.
        int tapped = shownColor(row(grid, 2).findViewById(R.id.image));
        row(grid, 2).findViewById(R.id.image).performClick();
        // The tap closes the grid and adds exactly one NewStickerView to flSticker, whose bitmap
        // must show the tapped item's colour.
        assertEquals(View.GONE, grid.getVisibility());
        FrameLayout stickers = activity.findViewById(R.id.flSticker);
        assertEquals(1, stickers.getChildCount());
        assertEquals(tapped, ((NewStickerView) stickers.getChildAt(0)).getBitmap().getPixel(0, 0));
    }

    @Test
    public void stickerCategoryShowsItsItemsAndDecliningTheUnlockSavesNothing() throws Exception {
        Edit2Activity activity = launch();
        awaitCategories(activity);
        RecyclerView grid = activity.findViewById(R.id.rv_overlays);

        // The stickers tab reuses the same grid, now filled with sticker category names.
        tab(activity, STICKERS);
        assertEquals(Arrays.asList("Hearts", "Stars"), rowTexts(grid, R.id.text));
        row(grid, 1).performClick();
        idleUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == 3);
        Set<Integer> items = servedColors("sticker_stars_1.png", "sticker_stars_2.png", "sticker_stars_3.png");
        idleUntil(() -> shownColors(grid).equals(items));

        row(grid, 0).findViewById(R.id.image).performClick();
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Free Stickers!", shadowOf(unlock).getTitle().toString());
        // Declining closes the grid once the main looper has run, and no folder is made for the
        // package.
        unlock.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, grid.getVisibility());
        assertFalse(packageFolder("/.BlendCollageStickers/", "com.example.stickers.stars").exists());
    }

    @Test
    public void anUnlockedOverlayCategoryOpensFromDiskOnceReadingIsAllowed() throws Exception {
        // A package folder made ahead of launch, holding two PNGs of known colours, makes the
        // Bokeh category open from disk; the grid must then show exactly these two colours.
        File folder = packageFolder("/.BlendCollageOverlays/", "com.example.overlays.bokeh");
        folder.mkdirs();
        writePng(folder, "a.png", 20, 20, 0xFFAA0000);
        writePng(folder, "b.png", 20, 20, 0xFF00AA00);
        Edit2Activity activity = launch();
        awaitCategories(activity);
        RecyclerView grid = activity.findViewById(R.id.rv_overlays);

        tab(activity, OVERLAYS);
        // No read permission has been granted yet, so the tap hides the grid and asks for
        // READ_EXTERNAL_STORAGE alone.
        row(grid, 1).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric only records the request, so the test grants the permission and delivers the
        // answer itself; 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        idleUntil(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals(new HashSet<>(Arrays.asList(0xFFAA0000, 0xFF00AA00)), shownColors(grid));
    }

    @Test
    public void withoutNetworkTheOverlaysTabAsksForInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the overlays tab shows a toast and leaves the grid hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Edit2Activity activity = launch();
        tab(activity, OVERLAYS);
        assertEquals("please enable internet for more overlays", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_overlays).getVisibility());
    }

    /**
     * A down and an up at one point, 40 ms apart, with times given explicitly; the two calls
     * below, 120 ms apart, make a double tap.
     */
    private static void tap(View view, float x, float y, long time) {
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
    }

    /**
     * The sticker's mPaint field carries what the bold, underline and colour buttons set, which
     * the text test checks.
     */
    private static Paint paintOf(TextSticker sticker) {
        return ReflectionHelpers.getField(sticker, "mPaint");
    }

    /**
     * A depth-first search in child order that returns the first view of that type, or null when
     * there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void addedTextIsChangedByDoubleTapAndTakesBoldUnderlineAndColour() {
        Edit2Activity activity = launch();
        tab(activity, TEXT);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_text).getVisibility());
        // Row 0 adds a text sticker reading "Hello, world!", shows a toast and makes it the
        // current sticker.
        textButton(activity, 0);
        assertEquals("Double tap text to edit text", ShadowToast.getTextOfLatestToast());
        TextStickerView stickers = activity.findViewById(R.id.sv_main);
        TextSticker sticker = (TextSticker) stickers.getCurrentSticker();
        assertEquals("Hello, world!", sticker.getText());

        long now = SystemClock.uptimeMillis();
        // The taps land on the view's centre, where the new sticker is expected to lie.
        float x = stickers.getWidth() / 2f;
        float y = stickers.getHeight() / 2f;
        tap(stickers, x, y, now);
        tap(stickers, x, y, now + 120);
        // The edit dialog is an appcompat AlertDialog, so it is taken as the latest dialog and
        // cast; BUTTON_POSITIVE is DialogInterface's constant, which both dialog classes use.
        androidx.appcompat.app.AlertDialog edit = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = edit.findViewById(R.id.dialogEditText);
        assertEquals("Hello, world!", input.getText().toString());
        input.setText("Summer 2024");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Summer 2024", sticker.getText());

        // Rows 1 and 3 act on the current sticker, turning on fake bold and underline in its
        // paint.
        textButton(activity, 1);
        textButton(activity, 3);
        assertTrue(paintOf(sticker).isFakeBoldText());
        assertTrue(paintOf(sticker).isUnderlineText());

        textButton(activity, 5);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker's child 1 is taken as its row of swatches and child 3 of that as one swatch;
        // the swatch's ColorDrawable colour is what the paint must take once the dialog is
        // confirmed.
        ViewGroup hues = (ViewGroup) find(picker.getWindow().getDecorView(), ColorPickerView.class).getChildAt(1);
        View swatch = hues.getChildAt(3);
        swatch.performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(((ColorDrawable) swatch.getBackground()).getColor(), paintOf(sticker).getColor());
    }

    @Test
    public void styleButtonsWithoutATextStickerAskForText() {
        Edit2Activity activity = launch();
        tab(activity, TEXT);
        // A style button pressed with no text sticker shows a toast and does not create a sticker.
        textButton(activity, 1);
        assertEquals("please add text ", ShadowToast.getTextOfLatestToast());
        assertNull(((TextStickerView) activity.findViewById(R.id.sv_main)).getCurrentSticker());
    }

    @Test
    public void saveAsksTheQualityAndOpensTheFinalScreenWithItAndTheCollage() {
        Edit2Activity activity = launch();
        // Cleared first, so the assertions below read a bitmap that this Save has set.
        FinalActivity.sShareBitmap = null;
        tab(activity, SAVE);
        AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save Collage", shadowOf(quality).getTitle().toString());
        List<String> choices = new ArrayList<>();
        for (CharSequence item : shadowOf(quality).getItems()) {
            choices.add(item.toString());
        }
        assertEquals(Arrays.asList("Small Size", "Normal Size", "HD Image"), choices);
        // Item 2, "HD Image", must start FinalActivity with a quality extra of 100 and finish this
        // editor.
        shadowOf(quality).clickOnItem(2);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(100, next.getIntExtra("quality", 0));
        assertTrue(activity.isFinishing());
        Bitmap collage = FinalActivity.sShareBitmap;
        assertEquals(200, collage.getWidth());
        assertEquals(150, collage.getHeight());
        // No sticker was added, so the centre of the 200x150 collage, (100, 75), shows the
        // background fill.
        assertEquals(BACKGROUND, collage.getPixel(100, 75));
    }
}
