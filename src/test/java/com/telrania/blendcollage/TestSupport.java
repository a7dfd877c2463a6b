package com.telrania.blendcollage;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import parsestandin.ParseServerStandIn;

/** What the tests share: the server stand-in, waiting on the main looper, pictures on disk. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        ParseServerStandIn.start();
    }

    /** Idles the main looper (where Parse, Volley and Picasso call back) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 50 ms, so the test fails after about 15 s of looper time and 15 s
        // of real time.
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            // This runs the main looper's tasks that are due within the next 50 ms of its clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives work on other threads time to post its results. Idling alone
            // would not wait for them.
            Thread.sleep(50);
        }
        // fail throws, so a condition that never holds ends the test here.
        fail("timed out waiting on the main looper");
    }

    public static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static File writePng(File dir, String name, int width, int height, int color) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colour decodes back unchanged and the quality argument does
            // not matter.
            solid(width, height, color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Lays a list out on a tall page so that all its rows bind, and gives each row's text of that id. */
    public static List<String> rowTexts(RecyclerView list, int textId) {
        // Every row must fit in 4000 px. A row left unbound gives a null holder, and the next loop
        // throws on it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Every row needs a TextView with this id.
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The colour of a (one-colour) image that the server stand-in serves. */
    public static int servedColor(String image) {
        // The path is relative to the test's working folder. The image must be a single colour for
        // one pixel to stand for it.
        return BitmapFactory.decodeFile("stubs/server/data/images/" + image).getPixel(0, 0);
    }

    /** The colour at the top left of the picture an image view shows, or 0 without a picture. */
    public static int shownColor(ImageView view) {
        Drawable drawable = view.getDrawable();
        // 0 is also transparent black, so a fully transparent picture reads the same as no
        // picture.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) : 0;
    }

    /** One finger through the points (x, y pairs, in the view's space): down at the first, up at the last. */
    public static void drag(View view, float... xy) {
        // All events share one down time. Each event is i ms after it, so three points give events
        // at +0, +2 and +4 ms.
        long time = SystemClock.uptimeMillis();
        // The values must come in pairs. A single pair sends only a down.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** What a view shows: the view drawn into a bitmap of its size. */
    public static Bitmap drawn(View view) {
        // The view must be laid out already, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A camera app that answers ACTION_IMAGE_CAPTURE, with this app's file URIs handed out afresh. */
    public static void installCamera() {
        // This runs first, so the URIs the activity asks for resolve in this test's folders.
        forgetFileProviderRoots();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The capture request that the activity made: its camera is in front. */
    public static Intent cameraRequest(Activity activity) {
        // This takes the request off the shadow's queue, so a second call gives the next request.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The camera writes a picture of that colour where it was asked to and hands the result to the activity. */
    public static void takePhoto(Activity activity, Intent capture, int color) throws IOException {
        // The request must carry EXTRA_OUTPUT, or there is nowhere to write.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            solid(20, 10, color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The capture must be the intent that was started, so that its request code is found. The
        // data is null because the picture is already in the file.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /**
     * FileProvider keeps the folders it first resolved in a static cache, while each Robolectric
     * test has folders of its own: a test that hands out FileProvider URIs calls this first.
     */
    public static void forgetFileProviderRoots() {
        // This depends on FileProvider keeping its cache in a static field named sCache.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }
}
