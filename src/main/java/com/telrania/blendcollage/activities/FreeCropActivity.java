/*
 * Hosts a FreeCropView that crops, rotates, flips, resets and blurs the bitmap left in
 * MaskActivity.sBitmap. The activity acts as the view's ImageTouchListener: the first touch hides
 * the instruction image, the view can ask whether that image is visible, and onCompleted returns
 * RESULT_OK and closes. Tool clicks arrive in onCropMainCategoryClick, which highlights the chosen
 * tool and forwards the action to the view. Blur is offered only after the view reports the image
 * as cropped.
 */
package com.telrania.blendcollage.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrania.blendcollage.R;
import com.telrania.blendcollage.view.FreeCropView;

public final class FreeCropActivity extends Activity implements FreeCropView.ImageTouchListener {

    private FreeCropView mFreeCropView;
    private ImageView mImageBlur;
    private ImageView mImageCrop;
    private ImageView mImageFlip;
    private ImageView mImageInstruction;
    private ImageView mImageReset;
    private ImageView mImageRotate;
    private SeekBar mSbBlur;
    private TextView mTextBlur;
    private TextView mTextCrop;
    private TextView mTextFlip;
    private TextView mTextReset;
    private TextView mTextRotate;
    private int mActivatedColor;
    private int mDeactivatedColor;

    private FreeCropActivity getInstance() {
        return this;
    }

    /**
     * Darkens all five tools, then lights one: 1 reset, 2 rotate, 3 flip, 4 blur, 5 crop. -1, or
     * any other value, leaves all of them dark.
     */
    private void setColorFilterForMainCategory(int category) {
        mImageReset.setColorFilter(mDeactivatedColor);
        mImageRotate.setColorFilter(mDeactivatedColor);
        mImageFlip.setColorFilter(mDeactivatedColor);
        mImageBlur.setColorFilter(mDeactivatedColor);
        mImageCrop.setColorFilter(mDeactivatedColor);

        mTextReset.setTextColor(mDeactivatedColor);
        mTextRotate.setTextColor(mDeactivatedColor);
        mTextFlip.setTextColor(mDeactivatedColor);
        mTextBlur.setTextColor(mDeactivatedColor);
        mTextCrop.setTextColor(mDeactivatedColor);

        switch (category) {
            case -1:
                break;
            case 1:
                mImageReset.setColorFilter(mActivatedColor);
                mTextReset.setTextColor(mActivatedColor);
                break;
            case 2:
                mImageRotate.setColorFilter(mActivatedColor);
                mTextRotate.setTextColor(mActivatedColor);
                break;
            case 3:
                mImageFlip.setColorFilter(mActivatedColor);
                mTextFlip.setTextColor(mActivatedColor);
                break;
            case 4:
                mImageBlur.setColorFilter(mActivatedColor);
                mTextBlur.setTextColor(mActivatedColor);
                break;
            case 5:
                mImageCrop.setColorFilter(mActivatedColor);
                mTextCrop.setTextColor(mActivatedColor);
                break;
            default:
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getVisibilityOfImageInstruction() {
        return mImageInstruction.getVisibility();
    }

    @Override
    public void onCompleted() {
        // No data intent is attached, so the caller learns only that editing finished.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_crop);
        // Both colors must be cached before setColorFilterForMainCategory(-1) runs below, and so
        // must the ten views it paints, or that call would use default zero colors or null views.
        mActivatedColor = getResources().getColor(R.color.colorPrimary);
        mDeactivatedColor = getResources().getColor(R.color.black);

        mImageReset = findViewById(R.id.image_reset);
        mImageRotate = findViewById(R.id.image_rotate);
        mImageFlip = findViewById(R.id.image_flip);
        mImageBlur = findViewById(R.id.image_blur);
        mImageCrop = findViewById(R.id.image_crop);

        mTextReset = findViewById(R.id.text_reset);
        mTextRotate = findViewById(R.id.text_rotate);
        mTextFlip = findViewById(R.id.text_flip);
        mTextBlur = findViewById(R.id.text_blur);
        mTextCrop = findViewById(R.id.text_crop);

        setColorFilterForMainCategory(-1);
        mImageInstruction = findViewById(R.id.image_instruction);
        mFreeCropView = findViewById(R.id.fcv);
        mFreeCropView.setListener(getInstance());
        // If it is null, finish() only schedules the close; onCreate still goes on and wires the
        // seek bar.
        Bitmap sourceBitmap = MaskActivity.sBitmap;
        if (sourceBitmap != null) {
            mFreeCropView.setOriginalBitmap(sourceBitmap);
        } else {
            Toast.makeText(this, R.string.text_unknown_error, Toast.LENGTH_SHORT).show();
            finish();
        }
        mSbBlur = findViewById(R.id.sb_blur);
        mSbBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is ignored, so the slider can never clear the blur. An uncropped
                // image shows the toast on every change.
                if (mFreeCropView.isImageCropped()) {
                    if (progress > 0) {
                        mFreeCropView.setBlur(progress);
                    }
                } else {
                    showToast("Please Crop the Image...");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void onCropMainCategoryClick(View view) {
        // Hidden on every tool click; only the blur branch shows it again.
        mSbBlur.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.ll_blur:
                setColorFilterForMainCategory(4);
                if (mFreeCropView.isImageCropped()) {
                    mSbBlur.setVisibility(View.VISIBLE);
                    // setProgress fires onProgressChanged only when the value changes, so when the
                    // slider already sits at 40 the explicit setBlur(40) is what applies the blur.
                    mSbBlur.setProgress(40);
                    mFreeCropView.setBlur(40);
                } else {
                    showToast("Please Crop the Image...");
                }
                break;
            case R.id.ll_crop:
                setColorFilterForMainCategory(5);
                mFreeCropView.onCropClick();
                break;
            case R.id.ll_flip:
                setColorFilterForMainCategory(3);
                mFreeCropView.onFlipClick();
                break;
            case R.id.ll_reset:
                setColorFilterForMainCategory(1);
                mFreeCropView.onResetClick();
                break;
            case R.id.ll_rotate:
                setColorFilterForMainCategory(2);
                mFreeCropView.onRotateClick();
                break;
            default:
        }
    }

    @Override
    public void onImageTouch() {
        // Hides the hint on the first touch; later touches find it gone and do nothing.
        if (mImageInstruction.getVisibility() == View.VISIBLE) {
            mImageInstruction.setVisibility(View.GONE);
        }
    }
}
