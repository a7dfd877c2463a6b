/*
 * Starts the home screen through the package's launch intent, then checks its promoted-app icon,
 * the more-apps grid, the Blend and Effect buttons and what Back does. Content that arrives later,
 * such as the grid's adapter, the icon image and the exit-app list, is waited for with idleUntil
 * before anything is asserted. Icons are compared by colour against the images served under the
 * same name. One test removes the active network to reach the offline paths.
 */
package com.telrania.blendcollage;

import static com.telrania.blendcollage.TestSupport.idleUntil;
import static com.telrania.blendcollage.TestSupport.rowTexts;
import static com.telrania.blendcollage.TestSupport.servedColor;
import static com.telrania.blendcollage.TestSupport.shownColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.blendcollage.activities.MainActivity;
import com.telrania.blendcollage.activities.PreviewActivity;
import com.telrania.blendcollage.applicationClasses.BlendCollageApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The home screen: promoted-app icon, more-apps grid, Blend and Effect, the exit dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the screen starts without asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private MainActivity launch() {
        // The package manager supplies the launch intent, so starting also checks that the
        // manifest declares the launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void startsThroughTheManifestsApplicationAndShowsTheMoreAppsOfRef1381() throws Exception {
        MainActivity activity = launch();
        // The manifest's application class is the one in use, and its getInstance returns that
        // same object.
        assertSame(BlendCollageApplication.class, activity.getApplication().getClass());
        assertSame(activity.getApplication(), BlendCollageApplication.getInstance());

        RecyclerView grid = activity.findViewById(R.id.rv_banner);
        idleUntil(() -> grid.getAdapter() != null);
        assertEquals(Arrays.asList("Photo Grid", "Mirror Magic", "Cartoon Me", "Pixel Art"),
                rowTexts(grid, R.id.tvExit));

        // Tapping row 1 opens the store page for that row's package.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.mirrormagic", store.getDataString());
    }

    @Test
    public void promotedIconShowsTheFirstAppThenTheNextAfterThreeSecondsAndOpensTheOneShown()
            throws Exception {
        MainActivity activity = launch();
        ImageView icon = activity.findViewById(R.id.image_ad);
        // The first image shown must match the colour of the first served icon.
        idleUntil(() -> shownColor(icon) == servedColor("ad_sunny_cam.png"));
        icon.performClick();
        assertEquals("market://details?id=com.example.sunnycam",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // After three seconds of main-looper time the icon switches to the next app, and a tap
        // then opens the store page of the app now shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> shownColor(icon) == servedColor("ad_frame_studio.png"));
        icon.performClick();
        assertEquals("market://details?id=com.example.framestudio",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void blendAndEffectOpenThePickerInTheirModes() {
        MainActivity activity = launch();
        activity.findViewById(R.id.image_blend).performClick();
        assertEquals(PreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Both buttons start the same picker, and the static filterMode flag in MainActivity's
        // companion tells them apart: false after Blend, true after Effect.
        assertFalse(MainActivity.Companion.getFilterMode());

        activity.findViewById(R.id.image_effect).performClick();
        assertEquals(PreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainActivity.Companion.getFilterMode());
    }

    @Test
    public void backWithTheExitListLoadedShowsTheExitDialogWithItsApps() throws Exception {
        MainActivity activity = launch();
        // Reads the private exit list by reflection and waits until it holds items, so that Back
        // finds the list loaded.
        idleUntil(() -> !((List<?>) ReflectionHelpers.getField(activity, "mListExitApps")).isEmpty());
        activity.onBackPressed();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView apps = dialog.findViewById(R.id.rvExit);
        assertEquals(Arrays.asList("Puzzle Box", "Color Splash", "Neon Text"), rowTexts(apps, R.id.tvExit));
        // bt_ok ends the home screen.
        dialog.findViewById(R.id.bt_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkBackAsksPlainlyAndTheIconAsksForInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is set, so the screen runs its offline paths.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = launch();

        // With no exit list loaded, Back shows a plain confirm dialog.
        activity.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to exit?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // The promoted icon asks for Internet instead of opening a store page.
        activity.findViewById(R.id.image_ad).performClick();
        assertEquals("Please enable Internet", ShadowToast.getTextOfLatestToast());
    }
}
