/*
 * Checks the remote list loaders and the JSON parsers, with TestSupport's server started before
 * each test. Loaders call back asynchronously, so the tests gather callbacks into lists and wait
 * with idleUntil. The parsers are fed inline JSON and have already called onFinished or onFailed
 * by the time their constructors return, so the asserts can follow at once. The last test runs
 * GetJsonObject on an unknown reference code next to a known load, then keeps idling so a late
 * callback would still be caught.
 */
package com.telrania.blendcollage;

import static com.telrania.blendcollage.TestSupport.idleUntil;
import static com.telrania.blendcollage.TestSupport.rowTexts;
import static com.telrania.blendcollage.TestSupport.servedColor;
import static com.telrania.blendcollage.TestSupport.shownColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.blendcollage.POJO.BannerPOJO;
import com.telrania.blendcollage.POJO.PlayStorePOJO;
import com.telrania.blendcollage.adapters.RvBannerAdapter;
import com.telrania.blendcollage.json.fetching.GetJsonObject;
import com.telrania.blendcollage.json.parsing.ParseAdApps;
import com.telrania.blendcollage.json.parsing.ParseNewBgCategory;
import com.telrania.blendcollage.json.parsing.ParseNewBgSubCategory;
import com.telrania.blendcollage.json.pojo.BgCategoryPojo;
import com.telrania.blendcollage.json.pojo.BgSubCategoryPojo;
import com.telrania.blendcollage.model.LoadAppBanners;
import com.telrania.blendcollage.model.LoadMoreApps;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The remote lists: the banners with their adapter, the parsers' rules, an unknown reference code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteListsTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void bannersLoadWithoutTheOwnAppAndARowTapHandsOnItsPackage() throws Exception {
        List<ArrayList<BannerPOJO>> loaded = new ArrayList<>();
        // Reference code 1388 selects the banner list; the loaded list leaves out the app's own
        // entry, as the expected rows show.
        new LoadAppBanners(loaded::add, 1388);
        idleUntil(() -> !loaded.isEmpty());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> tapped = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // tapped::add receives the package name of a tapped row.
        list.setAdapter(new RvBannerAdapter(activity.getLayoutInflater(), loaded.get(0), activity, tapped::add));
        assertEquals(Arrays.asList("Frames for every photo", "Turn photos into sketches"),
                rowTexts(list, R.id.tvBannerName));

        ImageView banner = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivBanner);
        // The banner image loads asynchronously, so the tap waits until the drawn colour matches
        // the served file's colour.
        idleUntil(() -> shownColor(banner) == servedColor("banner_sketch_pad.png"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Exactly one package is recorded, the one of the second row.
        assertEquals(Collections.singletonList("com.example.sketchpad"), tapped);
    }

    @Test
    public void eachParserReportsAMissingKeyAsFailed() throws Exception {
        List<String> failed = new ArrayList<>();
        // Each JSON keeps its parser's other keys but lacks the list key, so only that missing key
        // can cause the failure.
        new ParseAdApps(new JSONObject("{\"iconUrl\":\"u/\",\"appUrl\":\"a=\"}"), new ParseAdApps.OnJsonParsingListener() {
            public void onFinished(List<PlayStorePOJO> list) {
                fail("ad apps without promoAds2");
            }

            public void onFailed(String message) {
                failed.add("ads");
            }
        });
        new ParseNewBgCategory(new JSONObject("{}"), new ParseNewBgCategory.OnJsonParsingListener() {
            public void onFinished(List<BgCategoryPojo> list) {
                fail("categories without categories");
            }

            public void onFailed(String message) {
                failed.add("categories");
            }
        });
        new ParseNewBgSubCategory(new JSONObject("{\"imageurl\":\"u/\"}"), new ParseNewBgSubCategory.OnJsonParsingListener() {
            public void onFinished(List<BgSubCategoryPojo> list) {
                fail("backgrounds without backgrounds");
            }

            public void onFailed(String message) {
                failed.add("backgrounds");
            }
        });
        // The order shows each parser called back before its constructor returned.
        assertEquals(Arrays.asList("ads", "categories", "backgrounds"), failed);
    }

    @Test
    public void backgroundImagesAreReadUnderEitherSpellingFromTheMirrorHost() throws Exception {
        List<String> images = new ArrayList<>();
        for (String key : new String[]{"Backgrounds", "backgrounds"}) {
            // Both spellings carry the same image URL base; the parser swaps the origin host for
            // the mirror host and keeps the port and path.
            JSONObject json = new JSONObject("{\"imageurl\":\"http://origin.example:1337/images/\",\""
                    + key + "\":[{\"image\":\"" + key + ".png\",\"type\":\"t\"}]}");
            new ParseNewBgSubCategory(json, new ParseNewBgSubCategory.OnJsonParsingListener() {
                public void onFinished(List<BgSubCategoryPojo> list) {
                    for (BgSubCategoryPojo item : list) {
                        images.add(item.getImage());
                    }
                }

                public void onFailed(String message) {
                    fail(message);
                }
            });
        }
        assertEquals(Arrays.asList("http://mirror.example:1337/images/Backgrounds.png",
                "http://mirror.example:1337/images/backgrounds.png"), images);
    }

    @Test
    public void anUnknownReferenceCodeMakesNoListAndIsReportedAsAnError() throws Exception {
        List<Object> unknown = new ArrayList<>();
        // Code 4242 matches no list, so this loader must never call back.
        new LoadMoreApps((list, refCode) -> unknown.add(list), 4242);
        List<String> errors = new ArrayList<>();
        new GetJsonObject(4242, new GetJsonObject.OnJsonResponseListener() {
            public void onFetched(JSONObject json, int refCode) {
                unknown.add(json);
            }

            public void onError(String message) {
                errors.add(message);
            }
        });
        List<Object> known = new ArrayList<>();
        // The known load 1382 marks the point by which the unknown request has also had time to
        // finish.
        new LoadMoreApps((list, refCode) -> known.add(list), 1382);
        idleUntil(() -> !known.isEmpty() && !errors.isEmpty());
        // Ten more rounds of 100 ms, on both the main looper and the wall clock, give a stray
        // callback about a second to appear.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(unknown.toString(), unknown.isEmpty());
        // The unknown code yields exactly one error, with this message.
        assertEquals(Arrays.asList("no results found for query"), errors);
    }
}
