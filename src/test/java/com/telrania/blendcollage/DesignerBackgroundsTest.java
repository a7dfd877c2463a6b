/*
 * Drives the editor's background dialog through its designer entry against the test server and
 * checks what reaches the screen. setUp starts the server, builds EditActivity and returns only
 * once the activity's mListBgCategory is non-null, so every test starts with the categories
 * loaded. Images are judged by colour: shownColor reads what an ImageView shows, and servedColor
 * gives the colour of the file the server holds under that name. The server's data is taken as
 * fixed: two categories, Nature and Abstract, each with three images.
 */
package com.telrania.blendcollage;

import static com.telrania.blendcollage.TestSupport.idleUntil;
import static com.telrania.blendcollage.TestSupport.rowTexts;
import static com.telrania.blendcollage.TestSupport.servedColor;
import static com.telrania.blendcollage.TestSupport.shownColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.blendcollage.activities.EditActivity;
import com.telrania.blendcollage.json.pojo.BgCategoryPojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** The editor's online ("designer") backgrounds: categories of ref 1226, each category's images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignerBackgroundsTest {

    private EditActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        idleUntil(() -> ReflectionHelpers.getField(activity, "mListBgCategory") != null);
    }

    /**
     * The dialog is taken as the latest one shown, so nothing else may open a dialog between the
     * two clicks.
     */
    private void chooseDesigner() {
        activity.findViewById(R.id.ll_background).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dlg_designer).performClick();
    }

    /** The category's images, once the first has loaded. */
    private ImageView firstImage(RecyclerView images, RecyclerView.Adapter<?> before, String name)
            throws Exception {
        // Passing the adapter that was set before a click makes the wait end only once a new
        // adapter is in place; null, on the first load, accepts any adapter. After "Abstract" is
        // clicked the Nature adapter is passed in, so the wait does not stop on Nature's images.
        idleUntil(() -> images.getAdapter() != null && images.getAdapter() != before);
        assertEquals(3, images.getAdapter().getItemCount());
        // An exact 600x2000 measure and layout make the RecyclerView create and bind its rows
        // without a window; before that, findViewHolderForAdapterPosition(0) finds no holder.
        images.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        images.layout(0, 0, 600, 2000);
        ImageView first = (ImageView) images.findViewHolderForAdapterPosition(0).itemView;
        // The image loads asynchronously, so the row is returned only once it shows the named
        // file's colour.
        idleUntil(() -> shownColor(first) == servedColor(name));
        return first;
    }

    @Test
    public void aTappedCategoryImageBecomesTheFramesBackground() throws Exception {
        chooseDesigner();
        View panel = activity.findViewById(R.id.ll_bg);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView categories = activity.findViewById(R.id.rv_new_bg_category);
        // The names come from the server's category list, in its order; the second row is
        // Abstract, which the click further down relies on.
        assertEquals(Arrays.asList("Nature", "Abstract"), rowTexts(categories, R.id.text_name));

        RecyclerView images = activity.findViewById(R.id.rv_new_bg_sub_category);
        firstImage(images, null, "bg_nature_1.png");
        // Clicking the Abstract row must replace the images adapter; the old one is handed to
        // firstImage so that the wait can tell them apart.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        ImageView abstract1 = firstImage(images, images.getAdapter(), "bg_abstract_1.png");

        abstract1.performClick();
        ImageView background = activity.findViewById(R.id.image_bg);
        // The chosen image is loaded into image_bg asynchronously as well, so the test waits for
        // its colour before checking that the panel has closed.
        idleUntil(() -> shownColor(background) == servedColor("bg_abstract_1.png"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aCategoryThatFailsToLoadTakesDownItsProgressDialog() throws Exception {
        chooseDesigner();
        RecyclerView images = activity.findViewById(R.id.rv_new_bg_sub_category);
        firstImage(images, null, "bg_nature_1.png");
        // a category whose list the server does not have
        List<BgCategoryPojo> list = ReflectionHelpers.getField(activity, "mListBgCategory");
        list.get(1).setRefcode("4242");
        RecyclerView categories = activity.findViewById(R.id.rv_new_bg_category);
        // Its result is discarded; the call stands here so that the category rows are bound before
        // the lookup of position 1.
        rowTexts(categories, R.id.text_name);
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Taken right after the click, the latest dialog is the progress dialog that the request
        // opened; the test then waits for the failed request to dismiss it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        idleUntil(() -> !progress.isShowing());
    }

    @Test
    public void withoutNetworkTheDesignerAsksForInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection, so choosing
        // the designer shows a toast and leaves the panel hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        chooseDesigner();
        assertEquals("Please enable Internet...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bg).getVisibility());
    }
}
