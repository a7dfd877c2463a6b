/*
 * Edits a bitmap handed over in the static sReceivedBitmap with four slider tools (brightness,
 * contrast, saturation, vignette) and an effects list, then passes the result to FinalActivity.
 * One GPUImage holds a single filter at a time. Before a tool takes over, its button renders the
 * current filter into a new input bitmap, which commits the earlier change. Sliders rebuild a
 * FilterAdjuster around their stored filter and re-render on every change. Save hands the rendered
 * bitmap to FinalActivity through its static sShareBitmap and closes this screen.
 */
package com.telrania.blendcollage.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import com.telrania.blendcollage.R;
import com.telrania.blendcollage.adapters.EffectsAdapter;
import com.telrania.blendcollage.applicationClasses.GPUImageFilterTools;
import com.telrania.blendcollage.presenter.EffectClickListener;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class FiltersActivity extends Activity implements EffectClickListener{

    private Dialog mAdDialog;
    private Animation bottomdown;

    private Animation bottomup;
    private SeekBar mBrightBar, mContrastBar, mSaturationBar, mVignetteBar;
    private RelativeLayout mRlContainer;
    private LinearLayout mLlBrightness, mLlSaturation, mLlEffects, mLlContrast, mLlVignette,mLlSave;
    private RecyclerView mRvEffects;
    /**
     * Tool icons and labels are indexed 0 brightness, 1 contrast, 2 saturation, 3 vignette, 4
     * effects. setIds fills them in this order, and each button passes its matching index to
     * setButtonColor.
     */
    private ImageView[] mArrIv = new ImageView[5];
    private TextView[] mArrTv = new TextView[5];

    /**
     * The caller must set this before the activity starts; onCreate loads it once as the GPUImage
     * input.
     */
    public static Bitmap sReceivedBitmap;
    /**
     * Created once in onCreate and reused, so each filter keeps its last value when its tool is
     * opened again.
     */
    private GPUImageFilter mBrightFilter, mContrastFilter, mSaturationFilter, mVignetteFilter;
    private int mActiveColor,mDeActiveColor;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private GPUImage mGPUImage;
    private EffectsAdapter mEffectsAdapter;


    /**
     * Acts only on a hidden view, so opening a panel that is already open does not replay the
     * slide-up animation.
     */
    private void openView(View view) {
        if (view.getVisibility()== View.GONE)
        {

            view.setVisibility(View.VISIBLE);
            view.startAnimation(bottomup);
        }
    }
    private void closeView(View view)
    {
        // Acts only on a visible view, so setButtonColor can close every panel without animating
        // the ones already hidden.
        if (view.getVisibility()== View.VISIBLE)
        {
            view.setVisibility(View.GONE);
            view.startAnimation(bottomdown);
        }
    }
    /**
     * Closes every panel, greys out all five tools, then highlights tool toolIndex. A negative
     * toolIndex, as used by save, leaves everything grey. toolIndex must be below 5.
     */
    private void setButtonColor(int toolIndex)
    {
        closeView(mBrightBar);
        closeView(mContrastBar);
        closeView(mSaturationBar);
        closeView(mVignetteBar);
        closeView(mRvEffects);
        for (ImageView imageView : mArrIv) {
            imageView.setColorFilter(mDeActiveColor);
        }
        for (TextView textView : mArrTv) {
            textView.setTextColor(mDeActiveColor);
        }
        if (toolIndex>=0)
        {
            mArrIv[toolIndex].setColorFilter(mActiveColor);
            mArrTv[toolIndex].setTextColor(mActiveColor);
        }

    }

    /**
     * Must run before setButtonColor or any listener, since those read every field assigned here.
     * An id not in the layout leaves its field null, which fails on first use.
     */
    private void setIds() {

        mBrightBar = findViewById(R.id.sb_bright);
        mContrastBar = findViewById(R.id.sb_contrast);
        mSaturationBar = findViewById(R.id.sb_saturation);
        mVignetteBar = findViewById(R.id.sb_vignette);
        mRlContainer = findViewById(R.id.rl_containerFilter);
        mLlBrightness = findViewById(R.id.ll_brightness);
        mLlSaturation = findViewById(R.id.ll_saturation);
        mLlEffects = findViewById(R.id.ll_effects);
        mLlSave = findViewById(R.id.ll_save);
        mLlContrast = findViewById(R.id.ll_contrast);
        mLlVignette = findViewById(R.id.ll_vignette);
        mRvEffects = findViewById(R.id.rv_effects_filters);
        mActiveColor = ContextCompat.getColor(this,R.color.blue);
        mDeActiveColor = ContextCompat.getColor(this,R.color.black);

        bottomup = AnimationUtils.loadAnimation(this,
                R.anim.bottom_up);
        bottomdown = AnimationUtils.loadAnimation(this,
                R.anim.bottom_down);
        mArrIv[0] = findViewById(R.id.image_brightness);
        mArrIv[1] = findViewById(R.id.image_contrast);
        mArrIv[2] = findViewById(R.id.image_saturation);
        mArrIv[3] = findViewById(R.id.image_vignette);
        mArrIv[4] = findViewById(R.id.image_effects);

        mArrTv[0] = findViewById(R.id.text_brightness);
        mArrTv[1] = findViewById(R.id.text_contrast);
        mArrTv[2] = findViewById(R.id.text_saturation);
        mArrTv[3] = findViewById(R.id.text_vignette);
        mArrTv[4] = findViewById(R.id.text_effects);

    }

    /**
     * Bakes the current filter into the input: the image rendered with it becomes the new source,
     * so the next tool starts from the edited picture. A null render leaves the input as it was.
     */
    private void getAndSetBitmap()
    {
        Bitmap bitmap= mGPUImage.getBitmapWithFilterApplied();
        if (bitmap!=null)
        {
            mGPUImage.setImage(bitmap);
        }
    }


    /**
     * super is not called, so back leaves the screen only through Yes, which finishes without
     * handing anything to FinalActivity.
     */
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> finish())
                .setNegativeButton("No", (dialog, id) -> dialog.cancel()).create();
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    public FiltersActivity() {

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);


        // The GPUImage gets its surface and image first. setIds must then run before the list,
        // sliders and buttons are wired, because they use the views it looks up.
        try {
            mGPUImage = new GPUImage(this);

            mGPUImage.setGLSurfaceView((GLSurfaceView) findViewById(R.id.gpu_ImageView));

            mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            mGPUImage.setImage(sReceivedBitmap);
            setIds();


            mEffectsAdapter = new EffectsAdapter(this,this);
            mRvEffects.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
            mRvEffects.setAdapter(mEffectsAdapter);
            mEffectsAdapter.notifyDataSetChanged();



            // Each slider later feeds its progress to a FilterAdjuster built around one of these
            // four filters.
            mBrightFilter = GPUImageFilterTools.createFilterForType(this, GPUImageFilterTools.FilterType.BRIGHTNESS);
            mContrastFilter = GPUImageFilterTools.createFilterForType(this, GPUImageFilterTools.FilterType.CONTRAST);
            mSaturationFilter = GPUImageFilterTools.createFilterForType(this, GPUImageFilterTools.FilterType.SATURATION);
            mVignetteFilter = GPUImageFilterTools.createFilterForType(this, GPUImageFilterTools.FilterType.VIGNETTE);

            mAdDialog = new Dialog(this);
            mAdDialog.setContentView(R.layout.dialog_ad);
            mAdDialog.setCancelable(false);





            mBrightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Rebinding here keeps mFilterAdjuster on this slider's filter, whichever tool
                    // used it last. setFilter makes that filter the only active one.
                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mBrightFilter);
                    mGPUImage.setFilter(mBrightFilter);
                    // Floor of 20: progress 5 is sent as 20, while progress 60 is sent as 60.
                    mFilterAdjuster.adjust(progress < 20 ? 20 : progress);
                    mGPUImage.requestRender();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {


                }
            });
            mContrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mContrastFilter);
                    mGPUImage.setFilter(mContrastFilter);
                    // Floor of 15: progress 3 is sent as 15, and values from 15 up pass through
                    // unchanged.
                    mFilterAdjuster.adjust(progress < 15 ? 15 : progress);
                    mGPUImage.requestRender();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


            mSaturationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mSaturationFilter);
                    mGPUImage.setFilter(mSaturationFilter);
                    // Saturation is the only slider given its raw progress, including 0.
                    mFilterAdjuster.adjust(progress);
                    mGPUImage.requestRender();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            mVignetteBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
                    // Unlike the other sliders, failures here are caught and printed, so they do
                    // not leave the listener.
                    try {
                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mVignetteFilter);
                        mGPUImage.setFilter(mVignetteFilter);
                        // Ceiling of 70: progress 90 is sent as 70, while progress 40 is sent as
                        // 40.
                        mFilterAdjuster.adjust(progress>70?70:progress);
                        mGPUImage.requestRender();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


            // Hides only the effects list, with no animation, and leaves the tool colours as they
            // are.
            mRlContainer.setOnClickListener(view -> {
                if (mRvEffects.getVisibility()==View.VISIBLE)
                {
                    mRvEffects.setVisibility(View.GONE);
                }
            });


            // Each slider tool runs the same steps: reset colours and panels, bake the previous
            // filter, then show its own slider.
            mLlBrightness.setOnClickListener(v -> {
                setButtonColor(0);
                getAndSetBitmap();
                openView(mBrightBar);
            });

            mLlContrast.setOnClickListener(v -> {
                setButtonColor(1);
                getAndSetBitmap();
                openView(mContrastBar);
            });

            mLlSaturation.setOnClickListener(v -> {
                setButtonColor(2);
                getAndSetBitmap();
                openView(mSaturationBar);

            });
            mLlVignette.setOnClickListener(v -> {
                setButtonColor(3);
                getAndSetBitmap();
                openView(mVignetteBar);
            });
            mLlEffects.setOnClickListener(v -> {
                setButtonColor(4);
                mEffectsAdapter.notifyDataSetChanged();
                Bitmap bitmap;
                // Renders the current filter into the new input, so a picked effect applies on top
                // of earlier slider changes.
                bitmap=mGPUImage.getBitmapWithFilterApplied();
                mGPUImage.setImage(bitmap);
                openView(mRvEffects);

                // Pass-through filter so the baked image is shown unchanged
                GPUImageFilter noneFilter = new GPUImageFilter("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}", "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}");
                // mFilterAdjuster also moves off the previous slider's filter; each slider builds
                // its own adjuster again on its next change.
                mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(noneFilter);
                mGPUImage.setFilter(noneFilter);
            });


            mLlSave.setOnClickListener(v -> {
                // -1 closes every panel and highlights no tool.
                setButtonColor(-1);
                mRvEffects.setVisibility(View.GONE);
                // The final render, with whatever filter is active, goes to FinalActivity through
                // its static field before that activity starts.
                FinalActivity.sShareBitmap=mGPUImage.getBitmapWithFilterApplied();
                startActivity(new Intent(this,FinalActivity.class));
                // Finishing removes this editor from the back stack, so back from FinalActivity
                // does not return here.
                finish();

            });


        } catch (Exception e) {
            // Any setup failure, such as a view missing from the layout, shows a short error toast
            // and closes the screen.
            e.printStackTrace();
            Toast.makeText(this, R.string.text_unknown_error, Toast.LENGTH_SHORT).show();
            finish();
        }


    }


    /**
     * mRvEffects is only assigned in setIds; when onCreate failed before that, there is no list
     * to clear.
     */
    public void onDestroy() {
        mEffectsAdapter = null;
        if (mRvEffects != null) {
            mRvEffects.setAdapter(null);
        }
        super.onDestroy();
    }


    public void onPause() {
        super.onPause();

    }

    @Override
    public void onEffectClicked(GPUImageFilter filter) {
        // The tapped effect replaces whichever filter is current and renders over the GPUImage's
        // current input.
        mGPUImage.setFilter(filter);
    }
}
