/*
 * Runs the editing screen where bitmap stickers, overlays and text stickers are placed over a
 * background bitmap that the caller stores in sBgBitmap before starting it. The overlay and
 * sticker catalogs load in two steps: a Parse query finds a JSON file's URL, and a Volley request
 * then fills the category lists. Tapping a category either downloads that pack's images into a
 * folder on external storage or, if the folder already exists, decodes it into mListBitmap for
 * placing. One RecyclerView shows every grid, and its adapter is swapped by mode as the user moves
 * between categories, pack previews and downloaded bitmaps. Save captures the composed frame into
 * static bitmaps and hands it to FinalActivity with a chosen quality.
 */
package com.telrania.blendcollage.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TextSticker.BitmapStickerIcon;
import com.TextSticker.DeleteIconEvent;
import com.TextSticker.FlipHorizontallyEvent;
import com.TextSticker.FlipVerticallyEvent;
import com.TextSticker.FontProvider;
import com.TextSticker.FontsAdapter;
import com.TextSticker.Sticker;
import com.TextSticker.TextSticker;
import com.TextSticker.TextStickerView;
import com.TextSticker.ZoomIconEvent;
import com.telrania.blendcollage.POJO.OverlayCategoryPojo;
import com.telrania.blendcollage.POJO.StickerCategoryPojo;
import com.telrania.blendcollage.POJO.SubBannerOverlayPojo;
import com.telrania.blendcollage.ProgressDialogWithNativeAd;
import com.telrania.blendcollage.R;
import com.telrania.blendcollage.applicationClasses.BlendCollageApplication;
import com.telrania.blendcollage.presenter.StickerTouchListener;
import com.telrania.blendcollage.view.NewStickerView;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Besides being the screen, the activity is a StickerTouchListener, whose onTouch callback hides
 * the bitmap-sticker toolbar.
 */
public class Edit2Activity extends AppCompatActivity implements StickerTouchListener {
    /**
     * Request codes passed to startActivityForResult for the erase and paint editors;
     * onActivityResult matches them to decide which static result bitmap to read.
     */
    private static final int REQUEST_CODE_ERASE = 5;
    private static final int REQUEST_CODE_PAINT = 4;
    /**
     * Holds the background bitmap on entry, read once in onCreate. The Save button overwrites it
     * with the captured composite, so it holds different content before and after a save.
     */
    public static Bitmap sBgBitmap;
    /**
     * This class only resets it to 0 in onDestroy.
     */
    public static int sPosition;
    /**
     * Parallel to arrBgMainCategoryText: index i in both arrays is one main-category button, and
     * the order (overlays, stickers, text, save) must match the case numbers in
     * RvMainCategoryAdapter's click switch.
     */
    private final int[] arrBgMainCategoryImages;
    private final String[] arrBgMainCategoryText;
    /**
     * Icons for the text toolbar; the position of each icon is the case number RvTextAdapter's
     * click switch runs for it, so reordering this array changes what each button does.
     */
    private final int[] mArrTextBtn;
    /**
     * Overlay categories parsed from the remote JSON; they stay empty until that response arrives
     * and back mode 0 of RvOverlaysOrStickersAdapter.
     */
    private final List<OverlayCategoryPojo> mListOverlays;
    /**
     * Items of the pack last tapped, shared by overlays and stickers. Each category click clears
     * it, the sub-request refills it, and DownloadImage1 walks it to save the files; it backs mode
     * 1.
     */
    private final List<SubBannerOverlayPojo> mListSubStickersOrSubOverlays;
    /**
     * Sticker categories parsed from the remote JSON; they back mode 3.
     */
    private final List<StickerCategoryPojo> mListStickers;
    /**
     * Bitmaps decoded from the current pack's folder on disk; showServerOverlay clears and refills
     * it, and it backs mode 2.
     */
    private final List<Bitmap> mListBitmap;
    /**
     * Permission request codes, set to 1 and 2 in the constructor and dispatched in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_READ_PERMISSION;
    private final int REQUEST_CODE_WRITE_PERMISSION;
    private RecyclerView mRvMainCategory;
    private int pos;
    /**
     * Container for placed bitmap stickers; the loops that cast each child to NewStickerView rely
     * on it holding only those views.
     */
    private FrameLayout mFlSticker;
    private TextView mTvStkErase;
    private TextView mTvStkFlip;
    private TextView mTvStkPaint;
    private TextView mTvStkDelete;
    private ImageView mIvStkErase;
    private ImageView mIvStkFlip;
    private ImageView mIvStkPaint;
    private ImageView mIvStkDelete;
    /**
     * The bitmap sticker the toolbar acts on. onCreate sets it to a NewStickerView that is never
     * attached, so the null checks in the toolbar handlers pass even before any sticker is placed.
     */
    private NewStickerView mStickerView;
    private RecyclerView mRvOverlays;
    /**
     * Replaced with a new instance whenever the grid switches mode, since the mode is fixed per
     * adapter.
     */
    private RvOverlaysOrStickersAdapter mRvOverlaysOrStickersAdapter;
    /**
     * Package id of the last tapped category; it names the subfolder used when saving downloads
     * and loading them from disk.
     */
    private String packageID;
    private int mActivatedColor;
    private int mDeactivatedColor;
    /**
     * Root folder name written with a leading and a trailing slash, because paths are built by
     * plain concatenation: storage root + folderName + packageID.
     */
    private String folderName;
    private LinearLayout mLlStickerBar;
    private RecyclerView mRvText;
    private ImageView mIvClose;
    private TextStickerView mTextStickerView;
    private LinearLayout sizeLayout;
    private LinearLayout shadowLayout;
    private LinearLayout opacityLayout;
    /**
     * Text sticker set up in onCreate and replaced in the double-tap update handler; the font
     * handler only checks that it is non-null.
     */
    private TextSticker mSticker;
    private String enteredText;
    private TextView mTextLine;
    private FontProvider fontProvider;
    private int mDisplayWidth;
    /**
     * Set when a category is tapped and read only to choose the wording of the unlock dialog.
     */
    private boolean isStickers;
    private int errorcount;
    private String currentText;
    private ArrayList<Bitmap> mBitmapList;
    /**
     * Intent to FinalActivity, built by the Save button; launchQualityDialog adds the quality
     * extra before openFinalActivity starts it, so the intent must exist before that dialog opens.
     */
    private Intent mIntent;
    private RelativeLayout mRlAdContainer;
    private AdView mAdView;
    private Dialog mAdDialog;
    private ProgressDialogWithNativeAd mProgressDialogWithNativeAd;

    /**
     * Sets the final fields; the four lists start empty and are filled only by network responses
     * or by reading from disk.
     */
    public Edit2Activity() {
        REQUEST_CODE_READ_PERMISSION = 1;
        REQUEST_CODE_WRITE_PERMISSION = 2;
        arrBgMainCategoryImages = new int[]{
                R.drawable.icon_overlays,
                R.drawable.icon_stickers,
                R.drawable.icon_text,
                R.drawable.icon_save
        };
        arrBgMainCategoryText = new String[]{
                "Overlays",
                "Stickers",
                "Text",
                "Save"
        };
        mArrTextBtn = new int[]{
                R.drawable.icon_text_add,
                R.drawable.icon_text_bold,
                R.drawable.icon_text_italic,
                R.drawable.icon_text_underline,
                R.drawable.icon_text_font,
                R.drawable.icon_text_color,
                R.drawable.icon_text_size,
                R.drawable.icon_text_shadow,
                R.drawable.icon_text_opacity
        };
        mListOverlays = new ArrayList<>();
        mListSubStickersOrSubOverlays = new ArrayList<>();
        mListStickers = new ArrayList<>();
        mListBitmap = new ArrayList<>();
        errorcount = 0;
    }

    /**
     * Wraps the bitmap in a new NewStickerView, clears the borders on every existing sticker, then
     * adds the view and makes it the toolbar target. Its touch listener makes whichever sticker is
     * touched the selected one.
     */
    private void addSticker(Bitmap bitmap) {
        final NewStickerView view = new NewStickerView(this);
        view.setBitmap(bitmap);
        view.setListener(new NewStickerView.StickerActionListener() {
            @Override
            public void onTouch(NewStickerView clickedStickerView) {
                // Clears every border first so that at most the touched sticker shows one
                // afterwards.
                for (int j = 0; j < mFlSticker.getChildCount(); j++) {
                    ((NewStickerView) mFlSticker.getChildAt(j)).setBorderVisibility(false);
                }
                mLlStickerBar.setVisibility(View.VISIBLE);
                // -1 matches no case in setStkColorFilter, so all four toolbar items show as
                // inactive until one is pressed.
                setStkColorFilter(-1);

                clickedStickerView.setBorderVisibility(true);
                mStickerView = clickedStickerView;
            }
        });
        // Runs before addView, so only the older stickers lose their borders.
        int i = 0;
        while (i < mFlSticker.getChildCount()) {
            ((NewStickerView) mFlSticker.getChildAt(i)).setBorderVisibility(false);
            i++;
        }
        mFlSticker.addView(view);
        // A freshly added sticker becomes the target of erase, flip, paint and delete without
        // being touched first.
        mStickerView = view;
    }

    /**
     * Collapses every tool panel and grid; each main-category click calls it first so that only
     * the panel for that button ends up visible.
     */
    private void hideViews() {
        mLlStickerBar.setVisibility(View.GONE);
        mTextLine.setVisibility(View.INVISIBLE);
        mRvText.setVisibility(View.GONE);
        sizeLayout.setVisibility(View.GONE);
        shadowLayout.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.GONE);
        mRvOverlays.setVisibility(View.GONE);
        mIvClose.setVisibility(View.GONE);
        mLlStickerBar.setVisibility(View.GONE);
    }

    /**
     * Returns true only when the connectivity service exists and the active network reports itself
     * connected; no active network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean defaultResult = false;
        if (conManager == null) {
            return false;
        }
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        boolean result = defaultResult;
        if (networkInfo != null) {
            result = defaultResult;
            if (networkInfo.isConnected()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Joins the path by concatenation alone, so the folder argument must supply the slashes, e.g.
     * "/.BlendCollageStickers/" + "p1" gives "<storage root>/.BlendCollageStickers/p1". A true
     * result is what makes callers load from disk instead of fetching.
     */
    private boolean isPathExists(String folder, String subFolder) {
        return new File(Environment.getExternalStorageDirectory().toString() + folder + subFolder).exists();
    }

    /**
     * Checks each permission in turn with ContextCompat.checkSelfPermission.
     */
    private boolean isPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            // Any permission not granted makes the whole set fail, and an empty array passes.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Must run after mIntent has been set, because every choice writes into it: Small 80, Normal
     * 90, HD 100 as the "quality" extra, then opens FinalActivity.
     */
    private void launchQualityDialog() {
        AlertDialog.Builder dialogBox = new AlertDialog.Builder(this);
        dialogBox.setTitle("Save Collage");
        dialogBox.setIcon(R.mipmap.ic_launcher);
        final CharSequence[] cs = {"Small Size", "Normal Size", "HD Image"};
        dialogBox.setItems(cs, (dialog, which) ->
        {
            String selectedLabel=cs[which].toString();
            // Matches on the label text, so each string in cs needs an identical case label; an
            // entry with no match would open FinalActivity with no quality extra.
            switch (selectedLabel)
            {
                case "Small Size":
                    mIntent.putExtra("quality", 80);
                    break;
                case "Normal Size":
                    mIntent.putExtra("quality", 90);
                    break;
                case "HD Image":
                    mIntent.putExtra("quality", 100);
                    break;
            }
            // Runs for every choice, so picking any item leaves this screen.
            openFinalActivity();
        });
        AlertDialog alertDialog = dialogBox.create();
        alertDialog.show();
    }

    /**
     * First step of loading the overlay catalog: fetches the "jsonFile" of the AppXML row whose
     * refCode is 270, and its URL goes to makeJsonObjectRequestOverlays.
     */
    private void loadOverlays() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 270);
            // The callback runs later; a query error (e non-null) is dropped and leaves
            // mListOverlays empty.
            query.getFirstInBackground((object, e) -> {
                if (e == null) {
                    try {
                        ParseFile parseFile = (ParseFile) object.get("jsonFile");
                        // Connectivity is checked again when the callback runs, because it may
                        // have changed since the query was sent.
                        if (isNetworkAvailable()) {
                            makeJsonObjectRequestOverlays(parseFile.getUrl());
                        }
                    } catch (Exception exception) {
                        try {
                            exception.printStackTrace();
                        } catch (IllegalStateException stateException) {
                            stateException.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception exception) {
            // This toast appears only for exceptions thrown while the query is built or sent, not
            // for failures that reach the callback.
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same two steps as loadOverlays, for the AppXML row whose refCode is 201; the result fills
     * mListStickers.
     */
    private void loadStickers() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 201);
            query.getFirstInBackground((object, e) -> {
                if (e == null) {
                    try {
                        ParseFile parseFile = (ParseFile) object.get("jsonFile");
                        if (isNetworkAvailable()) {
                            makeJsonObjectRequestStickers(parseFile.getUrl());
                        }
                    } catch (Exception exception) {
                        try {
                            exception.printStackTrace();
                        } catch (IllegalStateException stateException) {
                            stateException.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception exception) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pack-level version of the two-step load: refCode is the tapped category's numeric id and
     * arrayKey ("overlays" or "stickers") names the JSON array to read, both passed through to the
     * Volley request.
     */
    private void loadSubStickersOrSubOverlays(int refCode, String arrayKey) {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", refCode);
            query.getFirstInBackground((object, e) -> {
                if (e == null) {
                    try {
                        ParseFile parseFile = (ParseFile) object.get("jsonFile");
                        if (isNetworkAvailable()) {
                            makeJsonObjectRequestSubStickersOrSubOverlays(parseFile.getUrl(), arrayKey);
                        }
                    } catch (Exception exception) {
                        try {
                            exception.printStackTrace();
                        } catch (IllegalStateException stateException) {
                            stateException.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception exception) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses the overlay catalog into mListOverlays, one entry per element of "categories",
     * leaving fields unset where a key is missing. The adapter is not notified; the data appears
     * when the Overlays button next builds a mode-0 adapter, and a failed request leaves the list
     * empty.
     */
    private void makeJsonObjectRequestOverlays(String url) {
        // 0 is the GET request method
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            try {
                String imageUrl = response.getString("imageUrl");
                // Swaps one host name in the base image URL for another before it is joined to the
                // relative paths.
                String imageUrlNew = imageUrl.replace("legacy-host.example", "content-host.example");
                JSONArray categories = response.getJSONArray("categories");
                int i = 0;
                // A JSONException on any element stops the loop, keeping the entries added before
                // it.
                while (i < categories.length()) {
                    OverlayCategoryPojo overlayCategoryPojo = new OverlayCategoryPojo();
                    JSONObject category = categories.getJSONObject(i);
                    if (category.has("name"))
                        overlayCategoryPojo.setName(category.getString("name"));
                    if (category.has("version"))
                        overlayCategoryPojo.setVersion(category.getString("version"));
                    if (category.has("packageId"))
                        overlayCategoryPojo.setPackageId(category.getString("packageId"));
                    if (category.has("id"))
                        overlayCategoryPojo.setId(category.getString("id"));
                    if (category.has("image"))
                        overlayCategoryPojo.setImage(imageUrlNew + category.getString("image"));
                    // Appends without clearing, so a second response would add duplicates.
                    mListOverlays.add(overlayCategoryPojo);
                    i++;
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }, error -> {
        });
        BlendCollageApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Parses the sticker catalog into mListStickers in the same way as
     * makeJsonObjectRequestOverlays, with the same host swap and base-plus-relative image URLs; a
     * failed request is dropped silently.
     */
    private void makeJsonObjectRequestStickers(String url) {
        // 0 is the GET request method
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            try {
                String imageUrl = response.getString("imageUrl");
                // Same host swap as for overlays.
                String imageUrlNew = imageUrl.replace("legacy-host.example", "content-host.example");
                JSONArray categories = response.getJSONArray("categories");
                int i = 0;
                while (i < categories.length()) {
                    StickerCategoryPojo stickerCategoryPojo = new StickerCategoryPojo();
                    JSONObject category = categories.getJSONObject(i);
                    if (category.has("name"))
                        stickerCategoryPojo.setName(category.getString("name"));
                    if (category.has("version"))
                        stickerCategoryPojo.setVersion(category.getString("version"));
                    if (category.has("image"))
                        stickerCategoryPojo.setImage(imageUrlNew + category.getString("image"));
                    if (category.has("packageId"))
                        stickerCategoryPojo.setPackageId(category.getString("packageId"));
                    if (category.has("id"))
                        stickerCategoryPojo.setId(category.getString("id"));
                    // Appends; the list is not cleared first.
                    mListStickers.add(stickerCategoryPojo);
                    i++;
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }, error -> {
        });
        BlendCollageApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Parses one pack's item list into mListSubStickersOrSubOverlays, then shows it as a mode-1
     * preview grid. The caller clears the list before the query, so it holds only this pack; a
     * network error shows a toast.
     */
    private void makeJsonObjectRequestSubStickersOrSubOverlays(String url, String arrayKey) {
        // 0 is the GET request method
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, response ->
        {
            try {
                final String imageUrl = response.getString("imageUrl");
                final String imageUrlNew=imageUrl.replace("legacy-host.example", "content-host.example");
                // The array name depends on the pack kind; a missing key throws JSONException, and
                // the grid is not shown.
                JSONArray jsonArray = response.getJSONArray(arrayKey);

                for (int i = 0; i < jsonArray.length(); i++) {
                    SubBannerOverlayPojo subBannerOverlayPojo = new SubBannerOverlayPojo();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    if (jsonObject.has("name")) {
                        subBannerOverlayPojo.setName(jsonObject.getString("name"));
                    }
                    if (jsonObject.has("changeTag")) {
                        subBannerOverlayPojo.setChangeTag(jsonObject.getString("changeTag"));
                    }
                    if (jsonObject.has("image")) {
                        // Item images use the same base-plus-relative rule as the categories, so
                        // DownloadImage1 can load them directly.
                        subBannerOverlayPojo.setImage(imageUrlNew + jsonObject.getString("image"));
                    }
                    if (jsonObject.has("productId")) {
                        subBannerOverlayPojo.setProductId(jsonObject.getString("productId"));
                    }
                    // getName is used later as the file name when the item is saved.
                    mListSubStickersOrSubOverlays.add(subBannerOverlayPojo);
                }
                // A new mode-1 adapter is needed because the adapter's mode is fixed at
                // construction.
                mRvOverlaysOrStickersAdapter = new RvOverlaysOrStickersAdapter(1);
                mRvOverlays.setAdapter(mRvOverlaysOrStickersAdapter);
                mRvOverlaysOrStickersAdapter.notifyDataSetChanged();

                // The grid and its close button are shown only after the parse succeeds.
                mRvOverlays.setVisibility(View.VISIBLE);
                mIvClose.setVisibility(View.VISIBLE);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }, error -> Toast.makeText(this, R.string.text_unknown_error, Toast.LENGTH_SHORT).show());
        BlendCollageApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Finishing here means that going back from FinalActivity does not return to this screen.
     */
    private void openFinalActivity() {
        startActivity(mIntent);
        finish();
    }

    private void requestForPermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Writes the bitmap as "<name>.png" into storage root + folderName + packageID, creating the
     * folder as needed, then asks the media scanner to index the file. Items with the same name
     * overwrite each other.
     */
    private void saveImage(String fileName, Bitmap bitmap) {
        String fullPath = Environment.getExternalStorageDirectory().toString() + folderName + packageID;
        File folder = new File(fullPath);
        // The result is ignored; if the folder already exists, mkdirs returns false and writing
        // goes ahead.
        folder.mkdirs();
         FileOutputStream  fos = null;
        try {
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            bfo.inSampleSize = 5;
            // The file is named after the item, e.g. name "leaf" becomes "leaf.png" in the pack
            // folder.
            final File file = new File(fullPath, fileName + ".png");
            fos = new FileOutputStream(file);
            final BufferedOutputStream bitmapOutStream = new BufferedOutputStream(fos);
            try {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapOutStream);
                bitmapOutStream.flush();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } finally {
                // Closing the buffered stream also closes the FileOutputStream under it.
                bitmapOutStream.close();
            }
            // Registers the new file with the media scanner; the completion callback does nothing.
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                public void onScanCompleted(String path, Uri uri) {

                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all four toolbar items to the inactive color, then highlights one: 1 erase, 2 flip, 3
     * paint, 4 delete. Any other value leaves all four inactive.
     */
    private void setStkColorFilter(int itemId) {
        mIvStkErase.setColorFilter(mDeactivatedColor);
        mIvStkFlip.setColorFilter(mDeactivatedColor);
        mIvStkPaint.setColorFilter(mDeactivatedColor);
        mIvStkDelete.setColorFilter(mDeactivatedColor);

        mTvStkErase.setTextColor(mDeactivatedColor);
        mTvStkFlip.setTextColor(mDeactivatedColor);
        mTvStkPaint.setTextColor(mDeactivatedColor);
        mTvStkDelete.setTextColor(mDeactivatedColor);

        switch (itemId) {
            case 1:
                mIvStkErase.setColorFilter(mActivatedColor);
                mTvStkErase.setTextColor(mActivatedColor);
                break;
            case 2:
                mIvStkFlip.setColorFilter(mActivatedColor);
                mTvStkFlip.setTextColor(mActivatedColor);
                break;
            case 3:
                mIvStkPaint.setColorFilter(mActivatedColor);
                mTvStkPaint.setTextColor(mActivatedColor);
                break;
            case 4:
                mIvStkDelete.setColorFilter(mActivatedColor);
                mTvStkDelete.setTextColor(mActivatedColor);
        }
    }

    /**
     * The AdView must be in the layout before the request is loaded; onCreate calls this only when
     * a network is available.
     */
    private void showBannerAd() {
        mRlAdContainer.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
    }

    /**
     * Runs on LoadStickersFromDiskTask's background thread and rebuilds mListBitmap from the files
     * in the pack folder. If the folder is missing the list is left empty.
     */
    private void showServerOverlay(String packageID) {
        mListBitmap.clear();

        File localFile =
                new File(Environment.getExternalStorageDirectory().toString() + folderName + packageID);

        if (localFile.exists()) {
            String[] fileNames = localFile.list();
            // File.list returns null when the path is not a readable directory, and the list then
            // stays empty.
            if (fileNames == null) {
                return;
            }
            // Walks the names from last to first, so mListBitmap holds them in the reverse of the
            // order File.list returned.
            for (int i = fileNames.length - 1; i >= 0; i--) {
                Bitmap bitmap = BitmapFactory.decodeFile(localFile.getPath() + "/" + fileNames[i]);
                mListBitmap.add(bitmap);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_ERASE && resultCode == RESULT_OK) {
            if (mStickerView == null) {
                return;
            }
            // Replaces the bitmap of the sticker that was selected when the editor opened.
            mStickerView.setBitmap(EraseCropActivity.finalbitmap);
        }

        if (requestCode == REQUEST_CODE_PAINT && resultCode == RESULT_OK) {
            if (mStickerView == null) {
                return;
            }
            // Reads the same static field the paint button filled before it launched the editor.
            mStickerView.setBitmap(StickerPaintActivity.SPAINTBITMAP);
        }
    }

    @Override
    public void onBackPressed() {
        androidx.appcompat.app.AlertDialog.Builder dialogBox = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialogBox.setTitle("Exit?")
                .setMessage("Are you sure want to exit?")
                .setIcon(R.mipmap.ic_launcher);
        dialogBox.setPositiveButton("Exit", (dialog, which) ->{
            dialog.dismiss();
            finish();
        });
        dialogBox.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        androidx.appcompat.app.AlertDialog alertDialog = dialogBox.create();
        alertDialog.show();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit2);
        mRlAdContainer = findViewById(R.id.rl_banner_ad);
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getString(R.string.ad_mob_banner)
        );
        mProgressDialogWithNativeAd = new ProgressDialogWithNativeAd(this);

        // The banner is attached and loaded only when online; otherwise its container is hidden.
        if (!isNetworkAvailable()) {
            Toast.makeText(this, getResources().getString(R.string.enable_internet), Toast.LENGTH_SHORT).show();
            mRlAdContainer.setVisibility(View.GONE);
        } else {
            showBannerAd();
        }

        mBitmapList = new ArrayList<>();

        mLlStickerBar = findViewById(R.id.ll_stickerbar);
        LinearLayout stkErase = findViewById(R.id.ll_sticker_erase);
        LinearLayout stkFlip = findViewById(R.id.ll_sticker_flip);
        LinearLayout stkPaint = findViewById(R.id.ll_sticker_paint);
        LinearLayout stkDelete = findViewById(R.id.ll_sticker_delete);

        mActivatedColor = getResources().getColor(R.color.colorPrimary);
        mDeactivatedColor = getResources().getColor(R.color.black);

        // Placeholder that is never added to mFlSticker; it keeps mStickerView non-null until a
        // real sticker is added.
        mStickerView = new NewStickerView(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Used by RvMainCategoryAdapter to give each of its four buttons a quarter of the screen
        // width.
        mDisplayWidth = metrics.widthPixels;

        mRvOverlays = findViewById(R.id.rv_overlays);
        mIvClose = findViewById(R.id.ivHide);

        mRvMainCategory = findViewById(R.id.rv_main_category);
        RvMainCategoryAdapter rvMainCategoryAdapter = new RvMainCategoryAdapter();
        mRvMainCategory.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mRvMainCategory.setAdapter(rvMainCategoryAdapter);
        rvMainCategoryAdapter.notifyDataSetChanged();

        FrameLayout saveFrame = findViewById(R.id.fl_save);
        ImageView img = findViewById(R.id.image_bg_main_image);

        if (sBgBitmap != null) {
            img.setImageBitmap(sBgBitmap);

            // Sizes the frame to the caller's "width" and "height" extras; a missing extra gives 0
            // for that side.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    getIntent().getIntExtra("width", 0),
                    getIntent().getIntExtra("height", 0)
            );
            layoutParams.gravity = Gravity.CENTER;
            saveFrame.setLayoutParams(layoutParams);
        } else {
            Toast.makeText(this, "unable to load image...", Toast.LENGTH_SHORT).show();
        }

        mTextLine = findViewById(R.id.text_line);
        mTextLine.setVisibility(View.INVISIBLE);

        mFlSticker = findViewById(R.id.flSticker);
        mIvStkErase = findViewById(R.id.iv_sticker_erase);
        mIvStkFlip = findViewById(R.id.iv_sticker_flip);
        mIvStkPaint = findViewById(R.id.iv_sticker_paint);
        mIvStkDelete = findViewById(R.id.iv_sticker_delete);

        mTvStkErase = findViewById(R.id.tv_sticker_erase);
        mTvStkFlip = findViewById(R.id.tv_sticker_flip);
        mTvStkPaint = findViewById(R.id.tv_sticker_paint);
        mTvStkDelete = findViewById(R.id.tv_sticker_delete);

        mRvText = findViewById(R.id.rv_text);
        RvTextAdapter rvTextAdapter = new RvTextAdapter();
        mRvText.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mRvText.setAdapter(rvTextAdapter);
        rvTextAdapter.notifyDataSetChanged();

        mIvClose.setOnClickListener(v ->
        {
            mRvOverlays.setVisibility(View.GONE);
            mIvClose.setVisibility(View.GONE);
        });

        // Every mode of the overlay/sticker grid uses three columns.
        mRvOverlays.setLayoutManager(new GridLayoutManager(this, 3));

        // Started early and without waiting, so the catalog lists fill in the background while the
        // user works.
        loadOverlays();
        loadStickers();

        mAdDialog = new Dialog(this);
        mAdDialog.setContentView(R.layout.dialog_ad);
        mAdDialog.setCancelable(false);

        mTextStickerView = findViewById(R.id.sv_main);

        shadowLayout = findViewById(R.id.ll_shadow);
        opacityLayout = findViewById(R.id.ll_opacity);
        sizeLayout = findViewById(R.id.ll_size);

        // Size is progress + 100, e.g. progress 0 gives 100 and progress 50 gives 150; changes
        // apply only when the selected sticker is text.
        SeekBar sizeSeekBar = findViewById(R.id.sb_size);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mTextStickerView.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) mTextStickerView.getCurrentSticker()).setTextSize(progress + 100);
                    mTextStickerView.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        SeekBar shadowSeekBar = findViewById(R.id.sb_shadow);
        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mTextStickerView.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) mTextStickerView.getCurrentSticker()).setShadowRadius(progress / 8);
                    mTextStickerView.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        SeekBar opacitySeekBar = findViewById(R.id.sb_opacity);
        // The initial progress is set before the listener is attached, so it does not change any
        // sticker.
        opacitySeekBar.setProgress(255);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mTextStickerView.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) mTextStickerView.getCurrentSticker()).setTextAlpha((int) (((double) progress) / 1.2d));
                    mTextStickerView.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Each OK button closes its slider panel and brings back the text toolbar that the
        // matching RvTextAdapter case hid.
        findViewById(R.id.button_size_ok).setOnClickListener(view ->
        {
            sizeLayout.setVisibility(View.GONE);
            mRvText.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.button_shadow_ok).setOnClickListener(view -> {
            shadowLayout.setVisibility(View.GONE);
            mRvText.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.button_opacity_ok).setOnClickListener(view ->
        {
            opacityLayout.setVisibility(View.GONE);
            mRvText.setVisibility(View.VISIBLE);
        });
        // Four corner icons, each bound to an event object that does the delete, zoom or flip; the
        // whole set is registered at once by setIcons.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_sticker_delete), 1);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon scaleIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_resize), 3);
        scaleIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip_horizontal), 0);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        BitmapStickerIcon flipVerticalIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip_vertical), 2);
        flipVerticalIcon.setIconEvent(new FlipVerticallyEvent());
        mTextStickerView.setIcons(Arrays.asList(deleteIcon, scaleIcon, flipIcon, flipVerticalIcon));

        // Stickers can be dragged now; the Save button locks the view before the frame is
        // captured.
        mTextStickerView.setLocked(false);
        mTextStickerView.setConstrained(true);
        // Set up with text, color and alignment but not added to mTextStickerView here; text
        // stickers appear through the text toolbar's add button.
        mSticker = new TextSticker(this);
        fontProvider = new FontProvider(getResources());
        Drawable transparentBackground = ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background);
        if (transparentBackground != null) {
            mSticker.setBackgroundDrawable(transparentBackground);
        }
        mSticker.setText("Hello, world!");
        mSticker.setTextColor(Color.BLACK);
        mSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        mSticker.resizeText();

        // Only the double-tap and not-clicked callbacks act; the others are left empty.
        mTextStickerView.setOnStickerOperationListener(new TextStickerView.OnStickerOperationListener() {
            public void onStickerAdded(Sticker sticker) {
            }

            public void onStickerClicked(Sticker sticker) {

            }

            public void onStickerDeleted(Sticker sticker) {
            }

            public void onStickerDragFinished(Sticker sticker) {
            }

            public void onStickerTouchedDown(Sticker sticker) {
            }

            public void onStickerZoomFinished(Sticker sticker) {
            }

            public void onStickerFlipped(Sticker sticker) {
            }

            // Opens an edit dialog filled with the current text sticker's text, and applies the
            // input on "Update Text".
            public void onStickerDoubleTapped(Sticker sticker) {
                if (mTextStickerView.getCurrentSticker() instanceof TextSticker) {
                    LayoutInflater li = LayoutInflater.from(Edit2Activity.this);
                    View promptsView = li.inflate(R.layout.dialog_edit_on_double_tap, null);

                    // Read when the dialog opens, so the text field starts with the sticker's
                    // current text.
                    currentText = ((TextSticker) mTextStickerView.getCurrentSticker()).getText();

                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(Edit2Activity.this);
                    alertDialogBuilder.setView(promptsView);
                    final EditText userInput = promptsView.findViewById(R.id.dialogEditText);
                    userInput.setText(currentText);

                    userInput.requestFocus();
                    alertDialogBuilder.setCancelable(false).setPositiveButton("Update Text", (dialog, which) -> {
                        // mSticker is replaced by a new, empty TextSticker here. The edited text goes to
                        // the current sticker, so the height logged below is read from the new
                        // sticker, not the edited one.
                        Edit2Activity.this.mSticker = new TextSticker(Edit2Activity.this);
                        enteredText = userInput.getText().toString();
                        // Empty input leaves the sticker's text unchanged.
                        if (enteredText.length() > 0) {
                            ((TextSticker) mTextStickerView.getCurrentSticker()).setText("" + enteredText);
                            ((TextSticker) mTextStickerView.getCurrentSticker()).resizeText();
                            mTextStickerView.invalidate();
                            float height = mSticker.getHeight();
                            System.out.println("height of mSticker " + height);
                        }

                    }).setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());
                    androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

            }

            public void onStickerNotClicked() {
                // Only redraws; it does not change the selection.
                if (mTextStickerView.getCurrentSticker() instanceof TextSticker) {
                    mTextStickerView.invalidate();
                }
            }
        });

        // Erase passes the selected bitmap to EraseCropActivity through its static
        // bitmapinformation method, and onActivityResult applies the result.
        stkErase.setOnClickListener(v ->
        {
            if (mStickerView == null)
                return;

            setStkColorFilter(1);
            EraseCropActivity.bitmapinformation(mStickerView.getBitmap());
            startActivityForResult(new Intent(this, EraseCropActivity.class), REQUEST_CODE_ERASE);
        });

        // Flip needs no other screen; it flips the selected sticker's bitmap in place.
        stkFlip.setOnClickListener(v ->
        {
            if (mStickerView == null)
                return;

            setStkColorFilter(2);
            mStickerView.flipBitmap();
        });

        // The static field is set before the launch because StickerPaintActivity reads its input
        // from it, and onActivityResult later reads the result from the same field.
        stkPaint.setOnClickListener(v ->
        {
            if (mStickerView == null)
                return;

            setStkColorFilter(3);
            StickerPaintActivity.SPAINTBITMAP = mStickerView.getBitmap();
            startActivityForResult(new Intent(this, StickerPaintActivity.class), REQUEST_CODE_PAINT);
        });

        // Removes the selected view from the container and hides the toolbar; the child-count
        // check stops the action when no bitmap sticker is placed.
        stkDelete.setOnClickListener(v ->
        {
            if ((mStickerView == null) || (mFlSticker.getChildCount() <= 0))
                return;

            setStkColorFilter(4);
            mFlSticker.removeView(mStickerView);
            mLlStickerBar.setVisibility(View.GONE);
        });
    }

    @Override
    public void onDestroy() {
        mRvMainCategory.setAdapter(null);
        if (mRvOverlays != null) {
            mRvOverlays.setAdapter(null);
        }
        if (mRvText != null) {
            mRvText.setAdapter(null);
        }
        if (mRvMainCategory != null) {
            mRvMainCategory.setAdapter(null);
        }
        if (mAdView != null) {
            mAdView.destroy();
        }

        sPosition = 0;
        // Logs at error level under the tag "dest" on every destroy.
        Log.e("dest", "bg");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_READ_PERMISSION) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // packageID still holds the category tapped before the request, so the right
                // folder is loaded.
                new LoadStickersFromDiskTask().execute(packageID);
            }
        } else if (requestCode == REQUEST_CODE_WRITE_PERMISSION) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                new DownloadImage1().execute();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onTouch() {
        mLlStickerBar.setVisibility(View.GONE);
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadStickersFromDiskTask extends AsyncTask<String, Void, Void> {

        private ProgressDialog progressDialog;

        private LoadStickersFromDiskTask() {
        }

        @Override
        public Void doInBackground(String... params) {
            // params[0] is the package id; the folder also depends on the current folderName
            // field.
            showServerOverlay(params[0]);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The adapter is built only after mListBitmap is complete, so the grid never binds a
            // list that is still growing.
            mRvOverlaysOrStickersAdapter = new RvOverlaysOrStickersAdapter(2);
            mRvOverlays.setAdapter(mRvOverlaysOrStickersAdapter);
            mRvOverlaysOrStickersAdapter.notifyDataSetChanged();

            progressDialog.dismiss();
            mRvOverlays.setVisibility(View.VISIBLE);
            mIvClose.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Edit2Activity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("loading...");
            progressDialog.show();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DownloadImage1 extends AsyncTask<String, String, Bitmap> {
        private final ProgressDialogWithNativeAd mProgressDialogWithNativeAd;
        public Bitmap bit;

        private DownloadImage1() {
            mProgressDialogWithNativeAd = new ProgressDialogWithNativeAd(Edit2Activity.this);
        }

        /**
         * Fetches each item's image into bit and saves it to one file per item, named after that
         * item.
         */
        @Override
        public Bitmap doInBackground(String... params) {
            try {
                int itemCount = mListSubStickersOrSubOverlays.size();
                for (int index = 0; index < itemCount; index++) {
                    // Picasso's get() blocks until the image loads, which is allowed here because
                    // doInBackground runs off the main thread; an item that loads as null is
                    // skipped.
                    bit = Picasso.with(Edit2Activity.this).load(mListSubStickersOrSubOverlays.get(index).getImage()).get();
                    if (bit == null) {
                        continue;
                    }
                    // Checked before each save; if either permission is missing, the loop stops
                    // and the files already written remain.
                    if (ContextCompat.checkSelfPermission(Edit2Activity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(Edit2Activity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        return null;
                    }
                    saveImage(mListSubStickersOrSubOverlays.get(index).getName(), bit);
                }
                // Returns the last loaded bitmap; onPostExecute does not use the result.
                return bit;
            } catch (Exception e) {
                e.printStackTrace();
                return bit;
            }
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Runs whether every item was saved, some were, or none, and the chained load then
            // shows whatever is in the folder.
            mProgressDialogWithNativeAd.dismiss();
            mRvOverlays.setVisibility(View.GONE);
            mIvClose.setVisibility(View.GONE);

            // Chains straight into the disk load, so a finished download shows at once as
            // placeable bitmaps.
            new LoadStickersFromDiskTask().execute(packageID);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mProgressDialogWithNativeAd.setCancelable(false);
            mProgressDialogWithNativeAd.show();
        }
    }

    /**
     * Horizontal bar of the four main buttons. A click runs the action for its position and
     * records it in pos, and a full rebind then recolors the bar so only the clicked button is
     * highlighted.
     */
    public class RvMainCategoryAdapter extends RecyclerView.Adapter<RvMainCategoryAdapter.ViewHolder> {
        public int pos;

        private RvMainCategoryAdapter() {
            // -1 matches no position, so no button is highlighted until the first click.
            pos = -1;
        }

        @NonNull
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_bg_main_category, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Picasso.with(Edit2Activity.this).load(arrBgMainCategoryImages[position]).into(holder.mImage);
            holder.mText.setText(arrBgMainCategoryText[position]);
            holder.mLl.setOnClickListener(v -> {
                // The adapter position is read at click time, not taken from the bind argument, so
                // the right action runs even after the list is rebound.
                switch (holder.getAdapterPosition()) {
                    case 0:
                        hideViews();
                        if (!isNetworkAvailable()) {
                            Toast.makeText(Edit2Activity.this, "please enable internet for more overlays", Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            // Builds a mode-0 grid from whatever mListOverlays holds now; if the
                            // catalog fetch has not finished, the grid is empty.
                            mRvOverlaysOrStickersAdapter = new RvOverlaysOrStickersAdapter(0);
                            mRvOverlays.setAdapter(mRvOverlaysOrStickersAdapter);
                            mRvOverlaysOrStickersAdapter.notifyDataSetChanged();
                            mRvOverlays.setVisibility(View.VISIBLE);
                            mIvClose.setVisibility(View.VISIBLE);
                            break;
                        }
                    case 1:
                        hideViews();
                        if (!isNetworkAvailable()) {
                            Toast.makeText(Edit2Activity.this, "please enable internet for more stickers", Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            // Mode 3 shows the sticker categories, which likewise may still be
                            // empty.
                            mRvOverlaysOrStickersAdapter = new RvOverlaysOrStickersAdapter(3);
                            mRvOverlays.setAdapter(mRvOverlaysOrStickersAdapter);
                            mRvOverlaysOrStickersAdapter.notifyDataSetChanged();
                            mRvOverlays.setVisibility(View.VISIBLE);
                            mIvClose.setVisibility(View.VISIBLE);
                            break;
                        }
                    case 2:
                        hideViews();
                        // Shows the text toolbar and the text line for editing text stickers.
                        mRvText.setVisibility(View.VISIBLE);
                        mTextLine.setVisibility(View.VISIBLE);
                        break;
                    // Save hides all sticker borders and locks the text sticker view
                    // before capturing, so the saved image leaves out the selection borders. The
                    // capture is of fl_new_save, while onCreate sized fl_save.
                    case 3:
                        hideViews();
                        for (int index = 0; index < mFlSticker.getChildCount(); index++) {
                            ((NewStickerView) mFlSticker.getChildAt(index)).setBorderVisibility(false);
                        }
                        // The locked view stays locked for the rest of this screen's life.
                        mTextStickerView.setLocked(true);
                        FrameLayout saveFrame = findViewById(R.id.fl_new_save);
                        saveFrame.setDrawingCacheEnabled(true);
                        // Copied before the cache is disabled, because disabling the drawing cache
                        // releases the cached bitmap.
                        sBgBitmap = Bitmap.createBitmap(saveFrame.getDrawingCache());
                        saveFrame.setDrawingCacheEnabled(false);

                        Edit2Activity.this.mIntent = new Intent(Edit2Activity.this, FinalActivity.class);
                        // FinalActivity takes the composite from this static field; only the
                        // quality travels in the Intent.
                        FinalActivity.sShareBitmap = sBgBitmap;
                        launchQualityDialog();
                        break;
                }
                // Updated after the action so the rebind below highlights the clicked button.
                pos = holder.getAdapterPosition();
                notifyDataSetChanged();
            });
            // Every bound row is colored against pos, so one notifyDataSetChanged updates all
            // four.
            holder.mImage.setColorFilter((pos == position) ? mActivatedColor : mDeactivatedColor);
            holder.mText.setTextColor((pos == position) ? mActivatedColor : mDeactivatedColor);
        }

        @Override
        public int getItemCount() {
            return arrBgMainCategoryImages.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mImage;
            private final TextView mText;
            private final LinearLayout mLl;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                mImage = itemView.findViewById(R.id.image);
                mText = itemView.findViewById(R.id.text);
                mLl = itemView.findViewById(R.id.ll);
                // A quarter of the display width per button, so the four buttons fill the screen.
                mLl.setLayoutParams(new ViewGroup.LayoutParams(mDisplayWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * One grid adapter for four lists, chosen by mode: 0 overlay categories, 1 preview items of a
     * pack, 2 bitmaps decoded from disk, 3 sticker categories. getItemCount and onBindViewHolder
     * both branch on the same values.
     */
    public class RvOverlaysOrStickersAdapter extends RecyclerView.Adapter<RvOverlaysOrStickersAdapter.ViewHolder> {

        private final int mode;

        private RvOverlaysOrStickersAdapter(int mode) {
            this.mode = mode;
        }

        /**
         * Unlock prompt for a pack's previews. "Yes" downloads only when there are items and the
         * pack folder does not exist yet, asking for write permission first if needed; "No" closes
         * the grid.
         */
        private void displayAlertDialog(String title, String message) {
            AlertDialog.Builder dialogBox = new AlertDialog.Builder(Edit2Activity.this);
            dialogBox.setTitle(title);
            dialogBox.setIcon(R.mipmap.ic_launcher);
            dialogBox.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, which) -> {
                        if(mListSubStickersOrSubOverlays.size()>0){
                            // If the folder already exists, "Yes" starts no download.
                            if (!isPathExists(folderName, packageID)) {
                                dialog.dismiss();
                                if (!isPermissionsGranted(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                    // On a grant, onRequestPermissionsResult starts the download
                                    // with the same packageID.
                                    requestForPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_PERMISSION);
                                }else {
                                    new DownloadImage1().execute();
                                }
                            }
                        }
                    })
                    .setNegativeButton("No", (dialog, which) ->
                    {
                        dialog.dismiss();
                        mRvOverlays.setVisibility(View.GONE);
                        mIvClose.setVisibility(View.GONE);
                    });
            AlertDialog alertDialog = dialogBox.create();
            alertDialog.show();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.item_overlays_or_stickers, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // An empty list falls through to the next kind of item
            switch (mode) {
                case 0:
                    if (mListOverlays.size() > 0) {
                        // Reads the row by its current adapter position, both here and in the
                        // click handler.
                        Picasso.with(Edit2Activity.this).load(mListOverlays.get(holder.getAdapterPosition()).getImage()).into(holder.mImage);
                        holder.mText.setText(mListOverlays.get(holder.getAdapterPosition()).getName());
                        holder.mLl.setOnClickListener(v -> {
                            // Sets the folder, clears the previous pack's items and records the
                            // package before branching, because both branches and the later tasks
                            // read these fields.
                            folderName = "/.BlendCollageOverlays/";
                            mListSubStickersOrSubOverlays.clear();
                            packageID = mListOverlays.get(holder.getAdapterPosition()).getPackageId();
                            isStickers = false;
                            // A missing folder means the pack has not been downloaded, so its
                            // preview list is fetched; otherwise it loads from disk.
                            if (!isPathExists(folderName, packageID)) {
                                mRvOverlays.setVisibility(View.GONE);
                                mIvClose.setVisibility(View.GONE);
                                // The category id must be numeric; Integer.parseInt throws
                                // NumberFormatException for a missing or non-numeric id.
                                loadSubStickersOrSubOverlays(Integer.parseInt(mListOverlays.get(holder.getAdapterPosition()).getId()), "overlays");
                            } else {
                                mRvOverlays.setVisibility(View.GONE);
                                mIvClose.setVisibility(View.GONE);
                                // Loading from disk waits for read permission; on a grant
                                // onRequestPermissionsResult starts the load.
                                if (!isPermissionsGranted(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE})) {
                                    requestForPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_PERMISSION);
                                } else {
                                    new LoadStickersFromDiskTask().execute(packageID);
                                }
                            }
                        });
                        return;
                    }
                case 1:
                    if (mListSubStickersOrSubOverlays.size() > 0) {
                        Picasso.with(Edit2Activity.this).load(mListSubStickersOrSubOverlays.get(holder.getAdapterPosition()).getImage()).into(holder.mImage);
                        holder.mImage.setOnClickListener(v -> {
                            // isStickers was set by the category click that filled this list, so
                            // the wording matches the pack kind.
                            String title = (isStickers)?"Free Stickers!":"Free Overlays!";
                            String message = (isStickers)?"Do you want to Unlock these Stickers for Free?":"Do you want to Unlock these Overlays for Free?";
                            displayAlertDialog(title,message);
                        });
                        return;
                    }
                case 2:
                    if (mListBitmap.size() > 0) {
                        // Shows the decoded bitmap directly; no Picasso load is needed.
                        holder.mImage.setImageBitmap(mListBitmap.get(holder.getAdapterPosition()));
                        holder.mImage.setOnClickListener(v -> {
                            // Places the bitmap as a new sticker and closes the grid.
                            addSticker(mListBitmap.get(holder.getAdapterPosition()));
                            mRvOverlays.setVisibility(View.GONE);
                            mIvClose.setVisibility(View.GONE);
                        });
                        return;
                    }
                case 3:
                    if (mListStickers.size() > 0) {
                        Picasso.with(Edit2Activity.this).load(mListStickers.get(holder.getAdapterPosition()).getImage()).into(holder.mImage);
                        holder.mText.setText(mListStickers.get(holder.getAdapterPosition()).getName());
                        holder.mLl.setOnClickListener(v -> {
                            folderName = "/.BlendCollageStickers/";
                            mListSubStickersOrSubOverlays.clear();
                            packageID = mListStickers.get(holder.getAdapterPosition()).getPackageId();
                            isStickers = true;
                            if (!isPathExists(folderName, packageID)) {
                                mRvOverlays.setVisibility(View.GONE);
                                mIvClose.setVisibility(View.GONE);
                                // Same numeric-id rule as the overlay branch, with "stickers" as
                                // the JSON array name.
                                loadSubStickersOrSubOverlays(Integer.parseInt(mListStickers.get(holder.getAdapterPosition()).getId()), "stickers");
                            } else {
                                mRvOverlays.setVisibility(View.GONE);
                                mIvClose.setVisibility(View.GONE);
                                // Unlike the overlay branch, this starts the disk load without
                                // checking read permission first.
                                new LoadStickersFromDiskTask().execute(packageID);
                            }
                        });
                        return;
                    }
                    // Reached only when mode is 3 and the sticker list is empty.
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the same mode as binding, so each position has an entry in the
            // list being bound; other modes give an empty grid.
            switch (mode) {
                case 0:
                    return mListOverlays.size();
                case 1:
                    return mListSubStickersOrSubOverlays.size();
                case 2:
                    return mListBitmap.size();
                case 3:
                    return mListStickers.size();
                default:
                    return 0;
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout mLl;
            private final ImageView mImage;
            private final TextView mText;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                mLl = itemView.findViewById(R.id.ll);
                mImage = itemView.findViewById(R.id.image);
                mText = itemView.findViewById(R.id.text);
            }
        }
    }

    /**
     * Text toolbar with nine buttons in the order of mArrTextBtn. Button 0 adds a text sticker;
     * every other button acts on the selected text sticker and shows "please add text" when none
     * is selected.
     */
    public class RvTextAdapter extends RecyclerView.Adapter<RvTextAdapter.ViewHolder> {
        @NonNull
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_text, viewGroup, false));
        }

        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Icons come from drawable resources through Picasso, keyed by position.
            Picasso.with(Edit2Activity.this).load(mArrTextBtn[position]).into(holder.mImageRvText);
            holder.mImageRvText.setOnClickListener(v -> {
                switch (holder.getAdapterPosition()) {
                    case 0:
                        // Each press adds a new text sticker with the default text; mSticker is
                        // not involved.
                        TextSticker newTextSticker = new TextSticker(Edit2Activity.this);
                        newTextSticker.setText("Hello, world!");
                        Drawable transparentBackground = ContextCompat.getDrawable(Edit2Activity.this, R.drawable.sticker_transparent_background);
                        if (transparentBackground != null) {
                            newTextSticker.setBackgroundDrawable(transparentBackground);
                        }
                        newTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                        newTextSticker.resizeText();
                        mTextStickerView.addSticker(newTextSticker);
                        Toast.makeText(Edit2Activity.this, "Double tap text to edit text",
                                Toast.LENGTH_LONG).show();
                        return;
                    case 1:
                        if (mTextStickerView.getCurrentSticker() instanceof TextSticker) {
                            ((TextSticker) mTextStickerView.getCurrentSticker()).setBold(true);
                            mTextStickerView.invalidate();
                            return;
                        } else {
                            Toast.makeText(Edit2Activity.this, "please add text ", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    case 2:
                        if (mTextStickerView.getCurrentSticker() instanceof TextSticker) {
                            ((TextSticker) mTextStickerView.getCurrentSticker()).setTextSkewX(-0.25f);
                            mTextStickerView.invalidate();
                            return;
                        } else {
                            Toast.makeText(Edit2Activity.this, "please add text ", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    case 3:
                        if (mTextStickerView.getCurrentSticker() instanceof TextSticker) {
                            ((TextSticker) mTextStickerView.getCurrentSticker()).setUnderline(true);
                            mTextStickerView.invalidate();
                            return;
                        } else {
                            Toast.makeText(Edit2Activity.this, "please add text ", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    case 4:
                        if (mTextStickerView.getCurrentSticker() instanceof TextSticker) {
                            // Font names are listed without an extension; the chosen one gets
                            // ".ttf" appended and is loaded from assets, e.g. "Sample" becomes
                            // "Sample.ttf".
                            final List fontNames = fontProvider.getFontNames();
                            FontsAdapter fontAdapter = new FontsAdapter(Edit2Activity.this, fontNames, fontProvider);
                            new androidx.appcompat.app.AlertDialog.Builder(Edit2Activity.this).setTitle("SELECT FONT").setAdapter(fontAdapter, (dialog, which) ->
                            {
                                // The handler goes ahead whenever mSticker is non-null, which
                                // onCreate and the update handler keep true.
                                if (mSticker != null) {
                                    String fontFileName = (String) fontNames.get(which) + ".ttf";
                                    Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), fontFileName);
                                    ((TextSticker) mTextStickerView.getCurrentSticker()).setTypeface(typeface);
                                    ((TextSticker) mTextStickerView.getCurrentSticker()).resizeText();
                                    mTextStickerView.invalidate();
                                }
                            }).show();
                            return;
                        } else {
                            Toast.makeText(Edit2Activity.this, "please add text ", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    case 5:
                        if (mTextStickerView.getCurrentSticker() instanceof TextSticker) {
                            // The picker opens on white with a circular wheel at density 8. The
                            // check is repeated inside the callback because the selection may
                            // change while the dialog is open.
                            ColorPickerDialogBuilder.with(Edit2Activity.this).setTitle("select color").initialColor(Color.WHITE).wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE).density(8).setPositiveButton("ok", (dialog, selectedColor, allColors) ->{
                                {
                                    if (mTextStickerView.getCurrentSticker() instanceof TextSticker) {

                                        ((TextSticker) mTextStickerView.getCurrentSticker()).setTextColor(selectedColor);
                                        mTextStickerView.invalidate();
                                    }
                                }
                            }).setNegativeButton("cancel", (dialog, which) -> {

                            }).build().show();
                            return;
                        } else {
                            Toast.makeText(Edit2Activity.this, "please add text ", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    case 6:
                        // Cases 6 to 8 each show one slider panel (size, shadow, opacity) in place
                        // of the toolbar; that panel's OK button in onCreate brings the toolbar
                        // back.
                        if (mTextStickerView.getCurrentSticker() instanceof TextSticker) {
                            mRvText.setVisibility(View.GONE);
                            shadowLayout.setVisibility(View.GONE);
                            opacityLayout.setVisibility(View.GONE);
                            sizeLayout.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            Toast.makeText(Edit2Activity.this, "please add text ", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    case 7:
                        if (mTextStickerView.getCurrentSticker() instanceof TextSticker) {
                            mRvText.setVisibility(View.GONE);
                            shadowLayout.setVisibility(View.VISIBLE);
                            opacityLayout.setVisibility(View.GONE);
                            sizeLayout.setVisibility(View.GONE);
                            return;
                        } else {
                            Toast.makeText(Edit2Activity.this, "please add text ", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    case 8:
                        if (mTextStickerView.getCurrentSticker() instanceof TextSticker) {
                            mRvText.setVisibility(View.GONE);
                            shadowLayout.setVisibility(View.GONE);
                            opacityLayout.setVisibility(View.VISIBLE);
                            sizeLayout.setVisibility(View.GONE);
                            return;
                        } else {
                            Toast.makeText(Edit2Activity.this, "please add text ", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    // Positions outside 0 to 8 do nothing.
                    default:
                }
            });
        }

        @Override
        public int getItemCount() {
            // One button per icon, so the count always matches the switch's range.
            return mArrTextBtn.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mImageRvText;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                // Each row holds only the icon view, which takes the click listener.
                mImageRvText = itemView.findViewById(R.id.image_rv_text);
            }
        }
    }
}
