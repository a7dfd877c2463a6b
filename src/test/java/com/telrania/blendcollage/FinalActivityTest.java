/*
 * Checks the final screen under Robolectric: the save service it starts, the rating dialog,
 * sharing and the more-apps grid. Before each test, the picture to save or share is put in
 * FinalActivity.sShareBitmap, and the quality comes in as the int intent extra "quality". Saving
 * is checked by feeding the started service intent to SaveBitmapService and reading the JPEG it
 * writes to the public Pictures folder. TestSupport.startServer runs before every test.
 */
package com.telrania.blendcollage;

import static com.telrania.blendcollage.TestSupport.idleUntil;
import static com.telrania.blendcollage.TestSupport.rowTexts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.blendcollage.activities.FinalActivity;
import com.telrania.blendcollage.services.SaveBitmapService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

/** The final screen: saving at the chosen quality, the rating dialog, sharing, more apps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalActivityTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        // A seeded random gives the same noisy opaque pixels on each run, and noise keeps the JPEG
        // size sensitive to quality, which the size comparison relies on.
        Random random = new Random(1);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 120; x++) {
                picture.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        FinalActivity.sShareBitmap = picture;
    }

    private FinalActivity open(int quality) {
        // Quality travels as an int extra; when storage permission is held, the activity starts
        // the save service on creation.
        Intent intent = new Intent(app, FinalActivity.class).putExtra("quality", quality);
        return Robolectric.buildActivity(FinalActivity.class, intent).setup().get();
    }

    /** Runs the save service as the system would, and gives the picture it wrote. */
    private File save(Intent service) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Blend Collage");
        // The intent is fed to a built service by hand: create, then onStartCommand with flags 0
        // and start id 1.
        Robolectric.buildService(SaveBitmapService.class, service).create().startCommand(0, 1);
        // Waits until exactly one non-empty file is in the folder, since writing may finish after
        // startCommand returns.
        idleUntil(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0);
        File file = dir.listFiles()[0];
        File saved = new File(app.getCacheDir(), "saved-" + service.getIntExtra("quality", -1) + ".jpg");
        // Moving the file out leaves the folder empty, so the next save again finds exactly one
        // file; the new name records the quality.
        assertTrue(file.renameTo(saved));
        return saved;
    }

    @Test
    public void theSaveServiceWritesThePictureAsAJpegOfTheChosenQuality() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Quality 10 and quality 100 give two files of the same 120x80 picture.
        File low = save(shadowOf(open(10)).getNextStartedService());
        File high = save(shadowOf(open(100)).getNextStartedService());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Default options fill outMimeType and the out sizes while decoding.
        BitmapFactory.decodeFile(low.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(120, options.outWidth);
        assertEquals(80, options.outHeight);
        // The file at quality 10 must be under half the size of the one at 100; the message shows
        // both lengths.
        assertTrue(low.length() + " vs " + high.length(), low.length() * 2 < high.length());
    }

    @Test
    public void withoutStorageItAsksAndSavesOnceGranted() {
        FinalActivity activity = open(50);
        // Without the write permission no service starts at creation, and the activity asks for
        // the permission instead.
        assertNull(shadowOf(activity).getNextStartedService());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Answering the request as granted starts the service with the quality from the intent,
        // 50.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(50, shadowOf(activity).getNextStartedService().getIntExtra("quality", 0));
    }

    /** Taps a button of the rating dialog, gives the intent it sent, and checks that the dialog stays away. */
    private Intent rate(int button) {
        // With the permission granted the screen opens normally, and the rating dialog shows on
        // creation.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FinalActivity activity = open(100);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        rating.findViewById(button).performClick();
        assertFalse(rating.isShowing());

        // Opening a second screen must show no new dialog, so the choice is remembered beyond the
        // first activity.
        int shown = ShadowDialog.getShownDialogs().size();
        open(100);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // This is the intent the first activity started from the tapped button.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void suggestionsSendsAMailAndTheDialogDoesNotShowAgain() {
        // Suggestions sends a mail intent with a single recipient address.
        Intent mail = rate(R.id.btSuggestions);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"suggestions@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void rateOpensTheStoreAndTheDialogDoesNotShowAgain() {
        Intent store = rate(R.id.btRating);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate opens the store page for the app's own package.
        assertEquals("market://details?id=com.telrania.blendcollage", store.getDataString());
    }

    @Test
    public void shareSendsTheSavedPictureThroughTheFileProvider() throws Exception {
        TestSupport.forgetFileProviderRoots();
        FinalActivity activity = open(100);
        // Share writes the picture and starts a chooser that wraps a send intent.
        activity.findViewById(R.id.ll_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        assertEquals("com.telrania.blendcollage.provider", picture.getAuthority());
        // Reading the content URI through the resolver shows that the provider serves the written
        // file, which decodes to the 120x80 picture.
        try (InputStream in = app.getContentResolver().openInputStream(picture)) {
            Bitmap sent = BitmapFactory.decodeStream(in);
            assertEquals(120, sent.getWidth());
            assertEquals(80, sent.getHeight());
        }
    }

    @Test
    public void shareSendsNothingAndSaysSoWhenThePictureCannotBeWritten() throws Exception {
        TestSupport.forgetFileProviderRoots();
        FinalActivity activity = open(100);
        // Earlier started activities are cleared, so the nulls below mean share started nothing.
        shadowOf(activity).clearNextStartedActivities();
        // a file stands where the share folder would be made
        File folder = new File(Environment.getExternalStorageDirectory(), "Overlays");
        // createNewFile must succeed, so no folder of that name existed beforehand.
        assertTrue(folder.createNewFile());
        activity.findViewById(R.id.ll_share).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // One toast and no started activity.
        assertEquals(1, ShadowToast.shownToastCount());

        // no picture, as after the process was restarted
        assertTrue(folder.delete());
        // With no bitmap, share fails the same way and shows the generic message.
        FinalActivity.sShareBitmap = null;
        activity.findViewById(R.id.ll_share).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void instagramNotInstalledSaysSo() {
        FinalActivity activity = open(100);
        activity.findViewById(R.id.ll_instagram).performClick();
        // The tap only shows a toast, because no app for that intent is installed in the test.
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMoreAppsGridHoldsRef1386() throws Exception {
        FinalActivity activity = open(100);
        RecyclerView grid = activity.findViewById(R.id.rv_banner);
        // The grid's adapter is set only after the screen starts, so idleUntil waits for it.
        idleUntil(() -> grid.getAdapter() != null);
        // Rows are read by their tvExit text, in order.
        assertEquals(Arrays.asList("Story Maker", "Beauty Cam", "Sticker Book"), rowTexts(grid, R.id.tvExit));
    }
}
