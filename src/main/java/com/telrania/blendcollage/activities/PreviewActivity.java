/*
 * Acts as the entry screen for choosing photos: a dialog offers the gallery or the camera, each
 * behind a runtime permission check, and onActivityResult passes the chosen images on. In filter
 * mode the first image goes, resized against the screen width, to FiltersActivity through its
 * static field; otherwise all paths go to EditActivity as the "paths" extra, and this screen
 * finishes either way. mImageFilePath links createImageFile to the camera result and survives
 * recreation through the saved state. The screen also fills a four-column more-apps grid once
 * LoadMoreApps reports back through onLoadingFinished, and keeps a banner ad in step with the
 * activity lifecycle.
 */
package com.telrania.blendcollage.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.blendcollage.POJO.MoreAppsPOJO;
import com.telrania.blendcollage.R;
import com.telrania.blendcollage.adapters.RvMoreAppsAdapter;
import com.telrania.blendcollage.model.LoadMoreApps;
import com.telrania.blendcollage.model.ResizeImage;
import com.telrania.blendcollage.presenter.ExitAppsLoadingFinishedListener;
import com.telrania.blendcollage.presenter.RvMoreAppsResponseListener;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;

import com.esafirm.imagepicker.features.ImagePicker;

public class PreviewActivity extends Activity implements ExitAppsLoadingFinishedListener,
        RvMoreAppsResponseListener {

    private RecyclerView mRvMoreApps;
    /**
     * Reference id handed to LoadMoreApps and passed back with its results to onLoadingFinished.
     */
    private static final int REFERENCE_MORE_APPS_PREVIEW = 1382;
    private int mScreenWidth;
    private RelativeLayout mRlAdContainer;
    private AdView mAdView;
    private final int REQUEST_CODE_OPEN_CAMERA = 1;
    /**
     * These two codes decide, in onRequestPermissionsResult, whether the camera or the gallery
     * opens once access is given.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 2;
    private static final int REQUEST_CODE_READ_PERMISSION = 3;
    /**
     * Absolute path of the last temp file handed to the camera app; read when the capture result
     * comes back.
     */
    private String mImageFilePath;

    /**
     * createTempFile inserts a unique number between prefix and suffix, so two captures within the
     * same second still get distinct files in the app's pictures directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );

        // Kept in the field because the camera result handler reads the path from here, not from
        // the returned intent.
        mImageFilePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Removes the adapter from the more-apps list, if the list exists.
     */
    private void detachRecyclerView() {

        if (mRvMoreApps != null) {
            mRvMoreApps.setAdapter(null);
        }
    }

    /**
     * Builds a rotating layout animation for the items of the more-apps list.
     *
     * @return An object of {@link LayoutAnimationController}
     */
    private LayoutAnimationController getLayoutAnimationController() {

        AnimationSet set = new AnimationSet(true);

        // Each item rotates from -180 to 0 degrees in 500 ms; the 0.1 delay is a fraction of that
        // duration, so in normal order item n starts 50 times n ms after the first.
        Animation animation = new RotateAnimation(-180, 0);
        animation.setDuration(500);
        set.addAnimation(animation);

        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.0f);

        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(0.1f);
        controller.willOverlap();
        return controller;
    }

    /**
     * {@link String#substring(int, int)} used to get last three characters to check unsupported format
     * {@link BitmapFactory#decodeFile(String)} check image is supported or not
     */
    private boolean isImageSupported(String imagePath) {
        boolean isSupported = false;
        // Only the last three characters are checked, so a name ending in "GIF" is rejected
        // regardless of case; a path shorter than three characters throws, which the try block in
        // onActivityResult turns into a toast.
        String format = imagePath.substring(imagePath.length() - 3, imagePath.length());
        boolean state = format.equalsIgnoreCase("gif");
        if (!state) {
            // Any other file counts as supported only if it decodes to a bitmap, which decodes the
            // full image just for this test.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                isSupported = true;
            }
        }

        return isSupported;
    }

    /**
     * {@link NetworkInfo} represents the status of a network interface.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isInternetAvailable = false;
        if (connectivityManager != null) {
            // No active network gives null, which counts as offline, as does a missing
            // ConnectivityManager.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isInternetAvailable = networkInfo != null && networkInfo.isConnected();
        }
        return isInternetAvailable;
    }

    private boolean isPermissionsGranted(String[] permissions) {

        // Stops at the first permission not granted; an empty array yields true.
        for (String permission : permissions) {
            int permissionResult = ContextCompat.checkSelfPermission(this, permission);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void openCameraIntent() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no app can handle image capture; a temporary file that cannot be
        // created is told with a toast.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Toast.makeText(this, R.string.text_unknown_error, Toast.LENGTH_SHORT).show();
            }

            if (photoFile != null) {
                // The authority must match a FileProvider declared in the manifest, otherwise
                // getUriForFile throws; the content URI lets the camera app write into this app's
                // own file.
                Uri photoURI = FileProvider.getUriForFile(this, "com.telrania.blendcollage.provider", photoFile);
                // EXTRA_OUTPUT makes the camera app write the full-size photo to that file.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, REQUEST_CODE_OPEN_CAMERA);
            }
        }
    }

    /**
     * Only the first path is used; the bitmap reaches FiltersActivity through its static field
     * after ResizeImage processes it with the screen width, and finish() takes this screen off the
     * back stack.
     */
    private void openFilterActivity(String[] imagePaths) {

        ResizeImage resizeImage = new ResizeImage(this);
        FiltersActivity.sReceivedBitmap = resizeImage.getBitmap(imagePaths[0], mScreenWidth);
        startActivity(new Intent(this, FiltersActivity.class));
        finish();
    }

    private void openGallery() {

        // Pick Photo from Gallery
        boolean filterScreen = MainActivity.Companion.getFilterMode();
        (filterScreen ? ImagePicker.create(this)
                .folderMode(true)
                .showCamera(false)
                .single() : ImagePicker.create(this)
                .folderMode(true)
                .showCamera(false)
                .multi()
                .limit(7)).start();

    }

    private void openSecondActivity(String[] imagePaths) {

        // All paths travel together as one String array extra under the key "paths".
        startActivity(new Intent(this, EditActivity.class)
                .putExtra("paths", imagePaths));
        finish();
    }

    private void requestForPermissions(String[] permissions, int requestCode) {

        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    private void showBannerAd() {

        // The ad view is built in code, so it has to be added to its container before the request
        // is loaded.
        mRlAdContainer.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
    }

    private void showImagePickerDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_image_picker);

        dialog.findViewById(R.id.ll_dlg_gallery).setOnClickListener(view -> {
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            if (isPermissionsGranted(permissions)) {
                openGallery();
            } else {
                // Both permissions are requested, but onRequestPermissionsResult looks only at the
                // first result, so storage access alone decides whether the gallery opens.
                String[] permissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA};
                requestForPermissions(permissionList,
                        REQUEST_CODE_READ_PERMISSION);
            }
            dialog.dismiss();
        });

        dialog.findViewById(R.id.ll_dlg_camera).setOnClickListener(view -> {
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            if (isPermissionsGranted(permissions)) {
                openCameraIntent();
            } else {
                // Camera is listed first here, so its grant alone decides whether the capture
                // intent starts.
                String[] permissionList = new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                requestForPermissions(permissionList, REQUEST_CODE_CAMERA_PERMISSION);
            }
            dialog.dismiss();
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            List<String> paths = new ArrayList<>();
            // Only picker results enter this block; the loop keeps supported images in picking
            // order, so imageCount always equals paths.size().
            if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
                int imageCount = 0;
                List<Image> images = ImagePicker.getImages(data);
                for (Image image : images) {
                    if (isImageSupported(image.getPath())) {
                        paths.add(image.getPath());
                        imageCount++;
                    }
                }

                if (imageCount > 0) {
                    // Copied into an array because both target screens take String arrays.
                    String[] imagePaths = new String[paths.size()];
                    for (int i = 0; i < paths.size(); i++) {
                        imagePaths[i] = paths.get(i);
                    }
                    boolean filterScreen = MainActivity.Companion.getFilterMode();
                    if (filterScreen) {
                        openFilterActivity(imagePaths);
                    } else {
                        openSecondActivity(imagePaths);
                    }
                } else {
                    // Shown when every picked image was a GIF or failed to decode.
                    Toast.makeText(PreviewActivity.this, "Please select valid image...",
                            Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            // Any exception in the picker handling, including one from isImageSupported, ends
            // here; the camera branch below still runs afterwards.
            Toast.makeText(this, "image is not supported", Toast.LENGTH_SHORT).show();
        }
        // The camera result is handled separately and passes the path set by createImageFile,
        // which onSaveInstanceState keeps if the activity was recreated in the meantime.
        if (requestCode == REQUEST_CODE_OPEN_CAMERA && resultCode == RESULT_OK) {

            boolean filterScreen = MainActivity.Companion.getFilterMode();
            if (filterScreen) {
                openFilterActivity(new String[]{mImageFilePath});
            } else {
                openSecondActivity(new String[]{mImageFilePath});
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putString("imageFilePath", mImageFilePath);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        if (savedInstanceState != null) {
            // Restores the camera file path when the activity was recreated while the camera app
            // was open.
            mImageFilePath = savedInstanceState.getString("imageFilePath");
        }

        // Getting Device display Screen Dimensions
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in pixels, later passed to ResizeImage when preparing the filter screen's bitmap.
        mScreenWidth = metrics.widthPixels;

        TextView tvSlideLeft = findViewById(R.id.slide_left);
        Animation slideLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_text_to_left);
        tvSlideLeft.startAnimation(slideLeftAnim);


        ImageView imgBlend = findViewById(R.id.image_blend);
        imgBlend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               showImagePickerDialog();
            }
        });

        ImageView imgAd = findViewById(R.id.image_ad);
        imgAd.setOnClickListener(view -> {
            if (isNetworkAvailable()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.telrania.lovecollages"));
                startActivity(intent);
            } else {
                Toast.makeText(PreviewActivity.this, "please enable Internet", Toast.LENGTH_SHORT).show();
            }
        });

        // One animation instance drives both views.
        Animation blastAnimation = AnimationUtils.loadAnimation(this,
                R.anim.scale);
        imgBlend.startAnimation(blastAnimation);

        imgAd.startAnimation(blastAnimation);

        // Its results come back through onLoadingFinished tagged with REFERENCE_MORE_APPS_PREVIEW.
        new LoadMoreApps(this, REFERENCE_MORE_APPS_PREVIEW);

        mRvMoreApps = findViewById(R.id.rvMoreApps);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        mRvMoreApps.setLayoutManager(gridLayoutManager);

        mRlAdContainer = findViewById(R.id.rl_banner_ad);

        mAdView = new AdView(this);

        mAdView.setAdSize(AdSize.BANNER);

        mAdView.setAdUnitId(getString(R.string.ad_mob_banner));

        // Without a network the container is hidden and no ad is requested, but mAdView still
        // exists, so the pause, resume and destroy calls act on it.
        if (!isNetworkAvailable()) {
            Toast.makeText(this, getResources().getString(R.string.enable_internet),
                    Toast.LENGTH_SHORT).show();
            mRlAdContainer.setVisibility(View.GONE);
        } else {
            showBannerAd();
        }

    }

    @Override
    public void onDestroy() {
        detachRecyclerView();

        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLoadingFinished(ArrayList<MoreAppsPOJO> moreAppsPOJOArrayList, int referenceId) {

        // A new adapter is built for each result, replacing any list shown before.
        RecyclerView.Adapter<RvMoreAppsAdapter.ViewHolder> adapter = new RvMoreAppsAdapter(
                getLayoutInflater(), R.layout.item_more_apps_preview, moreAppsPOJOArrayList, this, this);
        mRvMoreApps.setAdapter(adapter);
        mRvMoreApps.setLayoutAnimation(getLayoutAnimationController());
        adapter.notifyDataSetChanged();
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
        switch (requestCode) {
            case REQUEST_CODE_CAMERA_PERMISSION:
                // Only the first grant counts, which is CAMERA for this request code and
                // READ_EXTERNAL_STORAGE for the gallery one.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCameraIntent();
                }
                break;
            case REQUEST_CODE_READ_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;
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
    public void onRvMoreAppsItemClick(String packageName) {

        try {
            // The value is parsed as a full URI and opened with ACTION_VIEW; when no installed app
            // handles it, ActivityNotFoundException is caught and a toast shown instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packageName)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.text_unknown_error, Toast.LENGTH_SHORT).show();
        }
    }
}
