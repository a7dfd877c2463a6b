/*
 * Exercises the picker screen: its big button opens a dialog whose gallery or camera choice starts
 * an outside request, and the test answers that request itself to see where the picture goes. The
 * filter mode set on MainActivity's companion before each screen is built decides the route: off
 * leads to EditActivity with the picked file paths, and on leads to FiltersActivity with a bitmap
 * in its static field. Storage and camera permissions are either granted on the shadow application
 * before the tap or requested and answered by hand. setUp starts TestSupport's server before every
 * test.
 */
package com.telrania.blendcollage;

import static com.telrania.blendcollage.TestSupport.writePng;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.telrania.blendcollage.activities.EditActivity;
import com.telrania.blendcollage.activities.FiltersActivity;
import com.telrania.blendcollage.activities.MainActivity;
import com.telrania.blendcollage.activities.PreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/** The picker: gallery and camera results lead to the editor (Blend) or the filters (Effect). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    private PreviewActivity open(boolean effect) {
        return start(effect).get();
    }

    private static ActivityController<PreviewActivity> start(boolean effect) {
        // The mode is set before setup so the screen sees it when it is created; every test sets
        // it again, so no test depends on an earlier one.
        MainActivity.Companion.setFilterMode(effect);
        return Robolectric.buildActivity(PreviewActivity.class).setup();
    }

    /** Taps the big button, then the picker dialog's choice. */
    private void choose(PreviewActivity activity, int choice) {
        activity.findViewById(R.id.image_blend).performClick();
        // The latest dialog is the one the tap just opened, so the choice has to follow the tap
        // directly.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    /** The gallery answers with these files. */
    private static void pick(PreviewActivity activity, File... files) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The first file becomes a raw URI item with an empty label, and each further file is
        // added as another item, forming a multiple-selection result.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // Replays the gallery's answer to the request the screen started, with RESULT_OK and the
        // clip.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
    }

    private static String started(Activity activity) {
        // Takes the next started activity from the queue, so a second call sees the one after it.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void blendHandsBothPickedPicturesToTheEditor() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PreviewActivity activity = open(false);
        choose(activity, R.id.ll_dlg_gallery);
        // Peek leaves the request in the queue for pick to take.
        assertTrue(shadowOf(activity).peekNextStartedActivityForResult().intent
                .getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        File one = writePng(app.getCacheDir(), "one.png", 40, 30, Color.RED);
        File two = writePng(app.getCacheDir(), "two.png", 30, 40, Color.BLUE);
        pick(activity, one, two);

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The paths arrive in pick order under the "paths" extra.
        assertArrayEquals(new String[]{one.getPath(), two.getPath()}, edit.getStringArrayExtra("paths"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void effectHandsThePictureResizedToTheScreenWidthToTheFilters() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Cleared so that a bitmap left by another test cannot pass the asserts.
        FiltersActivity.sReceivedBitmap = null;
        PreviewActivity activity = open(true);
        choose(activity, R.id.ll_dlg_gallery);
        // Reading with a default of true means the assert passes only when the extra is explicitly
        // false.
        assertFalse(shadowOf(activity).peekNextStartedActivityForResult().intent
                .getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // A 3w x 1.5w picture scaled to width w becomes w x w / 2, keeping the 2:1 ratio; its
        // centre (w / 2, w / 4) must stay green.
        pick(activity, writePng(app.getCacheDir(), "photo.png", width * 3, width * 3 / 2, Color.GREEN));

        assertEquals(FiltersActivity.class.getName(), started(activity));
        assertEquals(width, FiltersActivity.sReceivedBitmap.getWidth());
        assertEquals(width / 2, FiltersActivity.sReceivedBitmap.getHeight());
        assertEquals(Color.GREEN, FiltersActivity.sReceivedBitmap.getPixel(width / 2, width / 4));
    }

    @Test
    public void aGifOrAFileThatDoesNotDecodeIsRefusedWithAToast() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PreviewActivity activity = open(false);
        choose(activity, R.id.ll_dlg_gallery);
        File notPng = new File(app.getCacheDir(), "broken.png");
        try (FileWriter out = new FileWriter(notPng)) {
            out.write("not a picture");
        }
        // Neither file is accepted: one carries a .gif name over PNG bytes, the other holds text,
        // so the screen shows the toast and stays open.
        pick(activity, writePng(app.getCacheDir(), "moving.gif", 20, 20, Color.RED), notPng);

        assertEquals("Please select valid image...", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theGalleryAsksForStorageFirstAndOpensOnceGranted() {
        PreviewActivity activity = open(false);
        choose(activity, R.id.ll_dlg_gallery);
        // Without the grant, the request started by the tap is not the gallery.
        assertNotEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Answering the permission request by hand with grants makes the screen start the gallery.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void theCameraResultIsTheFileTheActivityCreatedAlsoWhenItWasRecreatedMeanwhile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TestSupport.installCamera();
        ActivityController<PreviewActivity> controller = start(false);
        choose(controller.get(), R.id.ll_dlg_camera);
        Intent capture = TestSupport.cameraRequest(controller.get());

        // the system recreates the screen while the camera is in front
        PreviewActivity activity = controller.recreate().get();
        // The photo reaches the new instance, which must still know the file the old one created,
        // so that file survives the recreation.
        TestSupport.takePhoto(activity, capture, Color.YELLOW);

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        String[] paths = edit.getStringArrayExtra("paths");
        assertEquals(1, paths.length);
        // Decoding the file confirms the yellow photo was written where the path points.
        assertEquals(Color.YELLOW, BitmapFactory.decodeFile(paths[0]).getPixel(5, 5));
    }
}
