/*
 * Lets the user adjust one bitmap before returning it: a blur strength and an opacity are
 * previewed on the main image, and a crop tab chains two crop screens whose output replaces the
 * working bitmap. Input and output both pass through the static sBitmap: onCreate reads it, and
 * the done button writes the blurred, alpha-applied result back before finishing with RESULT_OK.
 * The bottom tabs share one click handler that hides both seek bars, recolors the tabs through
 * setColorFilter and shows the chosen control. Blur previews always start again from mBitmap, so
 * effects never stack while dragging.
 */
package com.telrania.blendcollage.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrania.blendcollage.R;

import androidx.core.content.ContextCompat;

public class MaskActivity extends Activity {

    private static final int REQUEST_CODE_FREE_CROP_ACTIVITY = 1;
    private static final int REQUEST_CODE_ERASE_CROP_ACTIVITY = 2;
    /**
     * Hand-off slot shared with the calling screen; it must be set before this activity starts,
     * and it holds the edited bitmap once done is pressed.
     */
    public static Bitmap sBitmap;
    /**
     * Opacity from 0 to 255, where 255 leaves the image unchanged; the opacity seek bar stores 255
     * minus its progress here.
     */
    private int mAlpha = 255;
    private Bitmap mBitmap;
    /**
     * Last positive blur seek bar value, used both as the preview radius and, when above 1, for
     * the final blur.
     */
    private int mBlurProgress;
    private ImageView mImageCrop;
    private ImageView mImageBlur;
    private ImageView mImageOpacity;
    private ImageView mImageMain;
    private TextView mTextCrop;
    private TextView mTextBlur;
    private TextView mTextOpacity;
    private SeekBar mSbOpacity;
    private SeekBar mSbBlur;
    /**
     * Tint of the selected tab; the other tabs get mDeactivatedColor.
     */
    private int mActivatedColor;
    private int mDeactivatedColor;

    /**
     * Runs the RenderScript Gaussian blur intrinsic over the input and returns a new bitmap,
     * leaving the input untouched; every native object is destroyed before returning, so each call
     * creates and frees its own context. The intrinsic accepts radii above 0 up to 25.
     */
    private Bitmap blurBitmap(Bitmap bitmap, int radius) {

        // The output allocation needs its own mutable bitmap of the same size and config; copy
        // supplies that, which then receives the blurred pixels.
        Bitmap blurredBitmap = bitmap.copy(bitmap.getConfig(), true);
        RenderScript renderScript = RenderScript.create(this);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation inAlloc = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation outAlloc = Allocation.createFromBitmap(renderScript, blurredBitmap);
        blurScript.setRadius(radius);
        blurScript.setInput(inAlloc);
        blurScript.forEach(outAlloc);
        outAlloc.copyTo(blurredBitmap);
        inAlloc.destroy();
        outAlloc.destroy();
        blurScript.destroy();
        renderScript.destroy();
        return blurredBitmap;
    }

    /**
     * Converts one dp into pixels using the display metrics of the current device.
     */
    private float convertDpToPx() {

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    }

    /**
     * {@link TypedValue#data} gets a constant integer to representing action bar's height
     */
    private int getActionBarHeight() {

        // Stays 0 when the theme defines no actionBarSize, which then gives the seek bars zero
        // height.
        int actionBarHeight = 0;
        TypedValue typedValue = new TypedValue();
        boolean hasActionBarMeasureValue = getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        if (hasActionBarMeasureValue) {
            // The true flag in resolveAttribute follows references to the final dimension, which
            // is converted here to whole pixels for this screen's density.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Bakes mAlpha into a new bitmap of the same size and config by drawing mBitmap through a
     * paint with that alpha; for mAlpha 200, each pixel's alpha is scaled by 200/255, so an opaque
     * pixel ends at 200.
     */
    private Bitmap getBitmapWithAlpha() {
        Bitmap alphaBitMap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getConfig());
        Canvas canvas = new Canvas(alphaBitMap);
        Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        alphaPaint.setAlpha(mAlpha);
        canvas.drawBitmap(mBitmap, 0, 0, alphaPaint);
        return alphaBitMap;
    }

    private MaskActivity getInstance() {

        return MaskActivity.this;
    }

    private void hideAll() {

        mSbOpacity.setVisibility(View.GONE);
        mSbBlur.setVisibility(View.GONE);
    }

    /**
     * Resets all three tabs to the inactive color, then highlights one: 1 is crop, 2 blur, 3
     * opacity; any other number leaves every tab inactive.
     */
    private void setColorFilter(int openedTabNumber) {

        mImageCrop.setColorFilter(mDeactivatedColor);
        mImageBlur.setColorFilter(mDeactivatedColor);
        mImageOpacity.setColorFilter(mDeactivatedColor);

        mTextCrop.setTextColor(mDeactivatedColor);
        mTextBlur.setTextColor(mDeactivatedColor);
        mTextOpacity.setTextColor(mDeactivatedColor);

        switch (openedTabNumber) {
            case 1:
                mImageCrop.setColorFilter(mActivatedColor);
                mTextCrop.setTextColor(mActivatedColor);
                break;
            case 2:
                mImageBlur.setColorFilter(mActivatedColor);
                mTextBlur.setTextColor(mActivatedColor);
                break;
            case 3:
                mImageOpacity.setColorFilter(mActivatedColor);
                mTextOpacity.setTextColor(mActivatedColor);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop takes two steps: a successful free crop launches the erase crop screen, and only
        // that screen's successful result updates the image.
        if (requestCode == REQUEST_CODE_FREE_CROP_ACTIVITY && resultCode == RESULT_OK) {
            startActivityForResult(
                    new Intent(getInstance(), EraseCropActivity.class), REQUEST_CODE_ERASE_CROP_ACTIVITY
            );
        }
        if (requestCode == REQUEST_CODE_ERASE_CROP_ACTIVITY && resultCode == RESULT_OK) {
            if (EraseCropActivity.finalbitmap != null) {
                sBitmap = EraseCropActivity.finalbitmap;
                // Halves both sides with nearest-neighbour sampling, e.g. 1200 by 800 becomes 600
                // by 400; the result becomes the new base for blur and opacity.
                sBitmap = Bitmap.createScaledBitmap(sBitmap, sBitmap.getWidth() / 2, sBitmap.getHeight() / 2, false);
                mBitmap = sBitmap;
                mImageMain.setImageBitmap(sBitmap);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back only leaves after confirmation; setCancelable(false) keeps the dialog open until a
        // button is pressed, and Exit finishes without setResult, so the caller receives
        // RESULT_CANCELED.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MaskActivity.this);

        alertDialogBuilder.setTitle("Exit!");
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        // set dialog message
        alertDialogBuilder
                .setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Exit", (dialog, id) -> finish())

                .setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Wired from the layout to the three tab containers; each tab first hides both seek bars.
     */
    public void onClick(View view) {
        hideAll();
        switch (view.getId()) {
            case R.id.ll_opacity:
                setColorFilter(3);
                mSbOpacity.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_blur:
                setColorFilter(2);
                mSbBlur.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_crop:
                setColorFilter(1);
                mSbBlur.setVisibility(View.VISIBLE);
                startActivityForResult(new Intent(this, FreeCropActivity.class), REQUEST_CODE_FREE_CROP_ACTIVITY);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mask);

        // finish() does not end onCreate, so when sBitmap is missing the rest still runs with
        // mBitmap null and the screen closes afterwards.
        if (sBitmap != null) {
            mBitmap = sBitmap;
        } else {
            Toast.makeText(this, R.string.text_unknown_error, Toast.LENGTH_SHORT).show();
            finish();
        }

        mActivatedColor = ContextCompat.getColor(this, R.color.colorPrimary);
        mDeactivatedColor = ContextCompat.getColor(this, R.color.black);

        mImageCrop = findViewById(R.id.image_crop);
        mImageBlur = findViewById(R.id.image_blur);
        mImageOpacity = findViewById(R.id.image_opacity);

        mTextCrop = findViewById(R.id.text_crop);
        mTextBlur = findViewById(R.id.text_blur);
        mTextOpacity = findViewById(R.id.text_opacity);

        // The blur tab starts selected, matching the blur seek bar made visible at the end of
        // onCreate.
        setColorFilter(2);

        mImageMain = findViewById(R.id.image_main);
        mImageMain.setImageBitmap(mBitmap);

        findViewById(R.id.image_done).setOnClickListener(v -> {
            // Blur is applied to the result only for a progress above 1; the alpha is baked in
            // after it, so the blurred pixels also get the opacity.
            if (mBlurProgress > 1)
                mBitmap = blurBitmap(mBitmap, mBlurProgress);
            sBitmap = getBitmapWithAlpha();
            setResult(RESULT_OK);
            finish();
        });

        mSbOpacity = findViewById(R.id.sb_opacity);
        mSbOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the view's alpha changes while dragging; e.g. progress 55 gives alpha 200,
                // which getBitmapWithAlpha applies to the pixels later.
                mAlpha = 255 - progress;
                mImageMain.setImageAlpha(mAlpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSbBlur = findViewById(R.id.sb_blur);
        mSbBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is skipped because the blur intrinsic rejects a zero radius; the
                // preview then keeps the previous blur.
                if (progress > 0) {
                    mBlurProgress = progress;
                    // Each change blurs mBitmap afresh, so the preview never stacks blur on blur.
                    mImageMain.setImageBitmap(blurBitmap(mBitmap, mBlurProgress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Both seek bars share these params: one action bar tall, raised above
        // the bottom by an action bar height plus 1 dp.
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getActionBarHeight());

        containerParams.gravity = Gravity.BOTTOM;
        // With a 56 dp action bar at density 2, the height is 112 px and this margin is 112 + 2 =
        // 114 px; the 1 dp conversion is truncated to an int.
        containerParams.bottomMargin = getActionBarHeight() + (int) convertDpToPx();
        mSbOpacity.setLayoutParams(containerParams);

        mSbBlur.setLayoutParams(containerParams);
        mSbBlur.setVisibility(View.VISIBLE);
    }

}
