/*
 * Lets the user apply one GPUImage effect to a bitmap handed over in the static SEffectBitmap
 * field, and returns the filtered bitmap in that same field. onCreate sets up a horizontal effects
 * list and a GPUImage that draws into the surface view. Taps in the list reach onEffectClicked,
 * which swaps the active filter. The caller must set SEffectBitmap before starting this screen.
 * The done button overwrites SEffectBitmap with the rendered result, so the new value is there
 * only after RESULT_OK.
 */
package com.telrania.blendcollage.activities;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import com.telrania.blendcollage.R;
import com.telrania.blendcollage.adapters.EffectsAdapter;
import com.telrania.blendcollage.presenter.EffectClickListener;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EffectActivity extends AppCompatActivity implements EffectClickListener {

    /**
     * Companion mirrors a Kotlin companion object: its getter and setter keep the static field
     * from being read or written as null.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Shared input and output bitmap: onCreate reads it, and the done button replaces it.
     */
    public static Bitmap SEffectBitmap;
    private ImageButton mBtnDone;
    private GPUImage mGPUImage;
    private GLSurfaceView mGlSurfaceView;
    private RecyclerView mRvEffect;
    private EffectsAdapter mRvEffectsAdapter;

    /**
     * Back does not close the screen by itself; only Yes finishes. That path sets no result, so
     * the caller gets the default canceled result and SEffectBitmap still holds the input.
     */
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit").setIcon(R.mipmap.ic_launcher).setMessage("Do you really want to exit?").setCancelable(false).setPositiveButton("Yes", (dialog, which) -> finish()).setNegativeButton("No", (dialog, which) -> dialog.cancel()).create();
        builder.show();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);
        try {
            View doneView = findViewById(R.id.ib_done);
            Intrinsics.checkNotNullExpressionValue(doneView, "findViewById(R.id.ib_done)");
            mBtnDone = (ImageButton) doneView;
            View effectsView = findViewById(R.id.effectsrecycler);
            Intrinsics.checkNotNullExpressionValue(effectsView, "findViewById(R.id.effectsrecycler)");
            this.mRvEffect = (RecyclerView) effectsView;
            View surfaceView = findViewById(R.id.surfaceView);
            Intrinsics.checkNotNullExpressionValue(surfaceView, "findViewById(R.id.surfaceView)");
            mGlSurfaceView = (GLSurfaceView) surfaceView;
            // This activity is passed for both adapter arguments. It implements
            // EffectClickListener, whose onEffectClicked applies the chosen filter.
            mRvEffectsAdapter = new EffectsAdapter(this, this);
            mRvEffect.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mRvEffect.setAdapter(mRvEffectsAdapter);
            mRvEffectsAdapter.notifyDataSetChanged();
            mGPUImage = new GPUImage(this);
            mGPUImage.setGLSurfaceView((GLSurfaceView) findViewById(R.id.surfaceView));
            mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            // The getter throws if SEffectBitmap was never set. The catch below then tells it and
            // closes the screen.
            mGPUImage.setImage(Companion.getSEffectBitmap());
            mBtnDone.setOnClickListener((v) -> {
                // Renders the loaded bitmap through whichever filter was set last.
                Bitmap bitmapWithFilterApplied = mGPUImage.getBitmapWithFilterApplied();
                Intrinsics.checkNotNullExpressionValue(bitmapWithFilterApplied, "mGPUImage.bitmapWithFilterApplied");
                Companion.setSEffectBitmap(bitmapWithFilterApplied);
                // The caller should read the result from SEffectBitmap.
                setResult(RESULT_OK);
                finish();
            });
        } catch (Exception e) {
            // Any setup failure, including an unset SEffectBitmap, ends the screen after a short
            // error toast and sets no result.
            e.printStackTrace();
            Toast.makeText(this, R.string.text_unknown_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // mRvEffect is assigned only in onCreate; if setup stopped before that, the Kotlin
        // intrinsic throws here.
        if (mRvEffect == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRvEffect");
        }
        mRvEffect.setAdapter(null);
    }

    public void onEffectClicked(GPUImageFilter filter) {
        // A null filter is ignored, so the current filter stays in place.
        if (filter != null) {
            if (mGPUImage == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mGPUImage");
            }
            mGPUImage.setFilter(filter);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Throws UninitializedPropertyAccessException while the field is null, so the trailing
         * return is never reached.
         */
        public final Bitmap getSEffectBitmap() {
            Bitmap bitmap = EffectActivity.SEffectBitmap;
            if (bitmap != null) {
                return bitmap;
            }
            Intrinsics.throwUninitializedPropertyAccessException("SEffectBitmap");
            return null;
        }

        public final void setSEffectBitmap(Bitmap bitmap) {
            // Rejects null, so only a direct write to the field can clear it.
            Intrinsics.checkNotNullParameter(bitmap, "<set-?>");
            EffectActivity.SEffectBitmap = bitmap;
        }
    }
}
