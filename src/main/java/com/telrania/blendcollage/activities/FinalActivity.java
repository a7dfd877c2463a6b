/*
 * Shows the finished picture and offers ways to save and share it. On creation the static
 * sShareBitmap is handed to SaveBitmapService through its static mBitmap field. The service is
 * started once write-storage permission is held, either at once or from the permission callback,
 * and it is given the "quality" extra passed in by the launching intent. The Facebook, Instagram
 * and generic share buttons first write the same bitmap to a JPEG through saveImage, which sets
 * mFile, and only then build an ACTION_SEND intent pointing at that file. The screen also shows a
 * one-time rating dialog kept in activity preferences, and a more-apps grid that is filled when
 * onLoadingFinished delivers the list.
 */
package com.telrania.blendcollage.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.blendcollage.POJO.MoreAppsPOJO;
import com.telrania.blendcollage.R;
import com.telrania.blendcollage.adapters.RvMoreAppsAdapter;
import com.telrania.blendcollage.model.LoadMoreApps;
import com.telrania.blendcollage.presenter.ExitAppsLoadingFinishedListener;
import com.telrania.blendcollage.presenter.RvMoreAppsResponseListener;
import com.telrania.blendcollage.services.SaveBitmapService;
import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public class FinalActivity extends Activity implements
        RvMoreAppsResponseListener,
        ExitAppsLoadingFinishedListener {

    /**
     * Matched in onRequestPermissionsResult to tell the storage request from any other request.
     */
    private static final int REQUEST_CODE_SAVE_PERMISSION = 1;
    /**
     * Static, so it must be set before this activity is created; onCreate, saveImage and
     * sharePhotoToFacebook all read it from here.
     */
    public static Bitmap sShareBitmap;
    private String mFilename = "/NamePics";
    /**
     * Set only by saveImage; each share handler reads it right after a successful saveImage call.
     */
    private File mFile;
    private SharedPreferences.Editor editor;
    private Dialog ratingDialog;
    /**
     * Passed to LoadMoreApps along with this activity; onLoadingFinished receives a reference
     * value but does not check it.
     */
    private static final int REFERENCE_MORE_APPS_FINAL = 1386;
    private RecyclerView mRvBanners;
    private SharedPreferences sharedPreferences;

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not present, so the catch
     * branch is the "not installed" answer.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private void startService() {
        Intent intent = new Intent(this, SaveBitmapService.class);
        // Forwards the caller's "quality" extra unchanged, defaulting to 100 when the launching
        // intent has none.
        intent.putExtra("quality", getIntent().getIntExtra("quality", 100));
        startService(intent);
    }

    /**
     * Fails on the first permission not granted; an empty array yields true.
     */
    private boolean isPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    private void requestForPermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, which matches the single permission requested; an
        // empty grantResults array, as when the request is interrupted, starts nothing.
        if (requestCode == REQUEST_CODE_SAVE_PERMISSION
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startService();
        }
    }

    private boolean isNetworkAvailable() {
        // A null manager or no active network both count as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isConnected = networkInfo != null && networkInfo.isConnected();
        }
        return isConnected;
    }

    private boolean saveImage(String filename, Bitmap saved) {
        // Files go to an "Overlays" folder at the external storage root; the mkdirs result is
        // ignored, so an existing folder is fine.
        String root = Environment.getExternalStorageDirectory().toString() + "/Overlays/";
        File myDir = new File(root);
        myDir.mkdirs();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 5;

        // mFile is assigned before the stream is opened; on a failure a toast tells it and false is
        // returned, so the share handlers send nothing.
        mFile = new File(root, filename + ".jpg");
        try {
            // Every share button passes "image", so each share overwrites the same image.jpg.
            FileOutputStream fileOutputStream = new FileOutputStream(mFile);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            try {
                // JPEG at quality 100; flushing before the close in finally makes sure the
                // buffered bytes reach the file.
                saved.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                bufferedOutputStream.flush();
            } catch (NullPointerException e) {
                // no picture to save: the same failure as one of writing
                throw new IOException(e);
            } finally {
                bufferedOutputStream.close();
            }
            // Has the media scanner index the new file so gallery apps can see it; the completion
            // callback does nothing.
            MediaScannerConnection.scanFile(this, new String[]{mFile.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, R.string.text_unknown_error, Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; the dialog is not cancelable, so only its two buttons close
        // it.
        AlertDialog.Builder createExitDialog = new AlertDialog.Builder(FinalActivity.this);
        createExitDialog.setTitle("Exit!");
        createExitDialog.setIcon(R.mipmap.ic_launcher);
        createExitDialog.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        createExitDialog.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);

        // Get the bitmap from sShareBitmap and pass it into an separate service
        SaveBitmapService.mBitmap = sShareBitmap;

        // The service starts only with both the permission and a bitmap; otherwise the permission
        // is requested and onRequestPermissionsResult starts it after a grant.
        if (isPermissionsGranted(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                && sShareBitmap != null) {
            startService();
        } else {
            requestForPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_SAVE_PERMISSION);
        }

        mRvBanners = findViewById(R.id.rv_banner);
        mRvBanners.setNestedScrollingEnabled(false);
        Animation animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        findViewById(R.id.image_more).startAnimation(animShake);
        ratingDialog = new Dialog(this);
        ratingDialog.setContentView(R.layout.dialog_rating);
        ratingDialog.setCancelable(false);
        // getPreferences is private to this activity. "count" reads 0 until one of the rating
        // dialog buttons stores 1, so the dialog shows on each creation until then.
        sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        if (sharedPreferences.getInt("count", 0) == 0) {
            ratingDialog.show();
        }

        // The grid stays empty until onLoadingFinished sets its adapter.
        new LoadMoreApps(this, REFERENCE_MORE_APPS_FINAL);

        ratingDialog.findViewById(R.id.btSuggestions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the dialog as answered before leaving keeps it from showing on later
                // creations.
                editor = sharedPreferences.edit();
                editor.putInt("count", 1);
                editor.apply();
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"suggestions@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Blend Collage Suggestions");
                startActivity(emailIntent);
                ratingDialog.dismiss();
            }
        });
        ratingDialog.findViewById(R.id.btRating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor = sharedPreferences.edit();
                editor.putInt("count", 1);
                editor.apply();
                final String appName = getPackageName();
                try {
                    // The market: scheme is tried first; if no app handles it,
                    // ActivityNotFoundException sends the user to the store's https page in a
                    // browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + appName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google"
                            + ".com/store/apps/details?id=" + appName)));
                }
                ratingDialog.dismiss();
            }
        });

        findViewById(R.id.ll_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isNetworkAvailable()) {
                    if (isAppInstalled("com.facebook.katana")) {
                        // saveImage has already shown an error toast on failure, so the handler
                        // just stops.
                        if (!saveImage("image", sShareBitmap)) {
                            return;
                        }
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.facebook.katana");
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mFilename);
                        // A file: URI is used before API 24. From API 24 on, exposing one to
                        // another app throws FileUriExposedException, so a FileProvider content
                        // URI with authority "<package>.provider" replaces it.
                        Uri imageUri = Uri.parse("file:" + mFile);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(FinalActivity.this, getApplicationContext().getPackageName() + ".provider", mFile);
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                        // resolveActivity is null when the installed app cannot receive the
                        // intent, which is reported as disabled. The in-memory bitmap is also
                        // posted through the share SDK before the app is opened.
                        if (shareIntent.resolveActivity(getPackageManager()) != null) {
                            sharePhotoToFacebook();
                            startActivity(shareIntent);
                        } else {
                            Toast.makeText(FinalActivity.this, "Facebook App is Disabled", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(FinalActivity.this, "Facebook is not installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FinalActivity.this, " Plz Check Your Network Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.ll_instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isNetworkAvailable()) {
                    if (isAppInstalled("com.instagram.android")) {
                        if (!saveImage("image", sShareBitmap)) {
                            return;
                        }
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.instagram.android");
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mFilename);
                        Uri imageUri = Uri.parse("file:" + mFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(FinalActivity.this, getApplicationContext().getPackageName() + ".provider", mFile);
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        startActivity(shareIntent);
                    } else {
                        Toast.makeText(FinalActivity.this, "Instagram is not installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FinalActivity.this, " Plz Check Your Network Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the two app-specific buttons, this one needs no network check, because
                // the chooser lets the user pick any receiving app.
                if (!saveImage("image", sShareBitmap)) {
                    return;
                }
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.putExtra("sms/body", mFilename);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_SUBJECT, "Made with Android App - Blend Collage... ");
                Uri imageUri = Uri.parse("file:" + mFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(FinalActivity.this, getApplicationContext().getPackageName() + ".provider", mFile);
                }
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(share, "Share image by..."));
            }
        });

        findViewById(R.id.ll_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                    startActivity(intent);
                } else {
                    Toast.makeText(FinalActivity.this, "Check your Internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Uses the bitmap in memory, not the saved file. With a null callback, success or failure of
     * the post is not reported back here.
     */
    private void sharePhotoToFacebook() {
        Bitmap image = sShareBitmap;

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .setCaption("Give me my code or I will ... you know, do that thing you don't like!")
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        ShareApi.share(content, null);
    }

    @Override
    public void onDestroy() {
        // Null if the activity is destroyed before onCreate reached findViewById; clearing the
        // adapter drops the one built with this activity in onLoadingFinished.
        if (mRvBanners != null)
            mRvBanners.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onRvMoreAppsItemClick(String packageKey) {
        // The whole key is parsed as a URI; a URI that no installed app can open ends in the error
        // toast instead of a crash.
        Uri target = Uri.parse(packageKey);
        Intent intent = new Intent(Intent.ACTION_VIEW, target);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.text_unknown_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadingFinished(ArrayList<MoreAppsPOJO> moreAppsPOJOList, int reference) {
        RvMoreAppsAdapter rvMoreAppsAdapter = new RvMoreAppsAdapter(getLayoutInflater(),
                R.layout.item_more_apps_preview,
                moreAppsPOJOList,
                FinalActivity.this,
                FinalActivity.this);
        // The adapter is set and refreshed before the four-column GridLayoutManager is attached,
        // so items lay out once the manager arrives.
        mRvBanners.setAdapter(rvMoreAppsAdapter);
        mRvBanners.getAdapter().notifyDataSetChanged();
        mRvBanners.setLayoutManager(new GridLayoutManager(FinalActivity.this, 4));
    }
}
