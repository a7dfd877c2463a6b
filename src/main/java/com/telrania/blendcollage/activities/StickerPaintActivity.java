/*
 * Lets the user paint over a bitmap with a brush colour picked from a horizontal list of swatches,
 * and returns the painted image. The input arrives in the static SPAINTBITMAP and the result goes
 * back out through the same field, so the caller must fill it before launch and read it after
 * RESULT_OK. Toolbar taps reach onStickerPaintActivityClick, which first updates the highlight
 * through setColorFilter and then forwards the action to KtStickerPaintView. The inner
 * RvHairColorsAdapter reads the activity's colour arrays and paint view directly and keeps its own
 * selected index.
 */
package com.telrania.blendcollage.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.blendcollage.R;
import com.telrania.blendcollage.view.CircleImageView;
import com.telrania.blendcollage.view.KtStickerPaintView;

import androidx.core.content.ContextCompat;

public class StickerPaintActivity extends Activity {
    // Bitmap handed in for painting and handed back with the result
    public static Bitmap SPAINTBITMAP;

    private ImageView mImageUndo, mImageRedo, mImageSingleMode, mImageMultiMode, mImageDone;
    private TextView mTextUndo, mTextRedo, mTextSingleMode, mTextMultiMode, mTextDone;

    private RecyclerView mRvHairColors;

    private KtStickerPaintView mStickerPaintView;

    /**
     * Both are resolved in onCreate, from colorPrimary and black. The toolbar uses them, and so do
     * the swatch labels in the adapter below.
     */
    private int mActivatedColor, mDeactivatedColor;

    // Dims all toolbar items, then highlights the one with the given id
    private void setColorFilter(int id) {
        // Every item is reset before one is lit, so at most one toolbar item stays highlighted
        // after a call. An id that matches no case leaves all of them dimmed.
        mImageUndo.setColorFilter(mDeactivatedColor);
        mImageRedo.setColorFilter(mDeactivatedColor);
        mImageSingleMode.setColorFilter(mDeactivatedColor);
        mImageMultiMode.setColorFilter(mDeactivatedColor);
        mImageDone.setColorFilter(mDeactivatedColor);
        mTextUndo.setTextColor(mDeactivatedColor);
        mTextRedo.setTextColor(mDeactivatedColor);
        mTextSingleMode.setTextColor(mDeactivatedColor);
        mTextMultiMode.setTextColor(mDeactivatedColor);
        mTextDone.setTextColor(mDeactivatedColor);
        switch (id) {
            case R.id.ll_undo:
                mImageUndo.setColorFilter(mActivatedColor);
                mTextUndo.setTextColor(mActivatedColor);
                break;

            case R.id.ll_redo:
                mImageRedo.setColorFilter(mActivatedColor);
                mTextRedo.setTextColor(mActivatedColor);
                break;

            case R.id.ll_single_mode:
                mImageSingleMode.setColorFilter(mActivatedColor);
                mTextSingleMode.setTextColor(mActivatedColor);
                break;

            case R.id.ll_multi_mode:
                mImageMultiMode.setColorFilter(mActivatedColor);
                mTextMultiMode.setTextColor(mActivatedColor);
                break;

            case R.id.ll_done:
                mImageDone.setColorFilter(mActivatedColor);
                mTextDone.setTextColor(mActivatedColor);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_paint);
        mActivatedColor = ContextCompat.getColor(this, R.color.colorPrimary);
        mDeactivatedColor = ContextCompat.getColor(this, R.color.black);

        mImageUndo = findViewById(R.id.image_undo);
        mImageRedo = findViewById(R.id.image_redo);
        mImageSingleMode = findViewById(R.id.image_single_mode);
        mImageMultiMode = findViewById(R.id.image_multi_mode);
        mImageDone = findViewById(R.id.image_done);

        mTextUndo = findViewById(R.id.text_undo);
        mTextRedo = findViewById(R.id.text_redo);
        mTextSingleMode = findViewById(R.id.text_single_mode);
        mTextMultiMode = findViewById(R.id.text_multi_mode);
        mTextDone = findViewById(R.id.text_done);

        // The toolbar opens with single-colour mode lit. setMultiColorMode is not called here, so
        // the paint view keeps whatever mode it starts in.
        setColorFilter(R.id.ll_single_mode);

        mStickerPaintView = findViewById(R.id.sticker_paint_view);


        mRvHairColors = findViewById(R.id.rv_hair_colors);
        // A null bitmap means nothing was handed in, so the user sees an error toast and the
        // activity finishes. finish() does not return early, so the list setup below still runs.
        if (SPAINTBITMAP != null) {
            mStickerPaintView.setBitmap(SPAINTBITMAP);
        } else {
            Toast.makeText(this, getString(R.string.text_unknown_error), Toast.LENGTH_SHORT).show();
            finish();
        }

        mRvHairColors.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvHairColors.setAdapter(new RvHairColorsAdapter());
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter drops the list's reference to the inner adapter, which as a
        // non-static inner class holds this activity.
        mRvHairColors.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Dispatches on the clicked view's id, and an unknown id does nothing. Each branch highlights
     * its own toolbar item before acting, so Undo and Redo stay lit after being tapped.
     */
    public void onStickerPaintActivityClick(View view) {
        switch (view.getId()) {
            case R.id.ll_undo:
                setColorFilter(R.id.ll_undo);
                mStickerPaintView.onUndoClick();
                break;

            case R.id.ll_redo:
                setColorFilter(R.id.ll_redo);
                mStickerPaintView.onRedoClick();
                break;

            case R.id.ll_single_mode:
                setColorFilter(R.id.ll_single_mode);
                mStickerPaintView.setMultiColorMode(false);
                break;

            case R.id.ll_multi_mode:
                setColorFilter(R.id.ll_multi_mode);
                mStickerPaintView.setMultiColorMode(true);
                break;

            case R.id.ll_done:
                setColorFilter(R.id.ll_done);
                // The brush is hidden before the drawing cache is turned on, so the cache is
                // rendered with the brush hidden.
                mStickerPaintView.setBrushVisibility(false);
                mStickerPaintView.setDrawingCacheEnabled(true);
                // A new bitmap is made from the cache before caching is turned off again, so the
                // result does not depend on a cache that the view may release.
                SPAINTBITMAP = Bitmap.createBitmap(mStickerPaintView.getDrawingCache());
                mStickerPaintView.setDrawingCacheEnabled(false);
                // The result intent carries no data. The caller reads the image from SPAINTBITMAP.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * These colours are parallel to mArrHairColors and to the hair_color_names string array: index
     * i in each describes the same swatch, and there are twenty entries here. They only tint the
     * swatch circle.
     */
    private final int[] mArrHairThumbnailColors = new int[]{
            R.color.colorBrownThumbnail, R.color.colorCoffeeThumbnail, R.color.colorMochaThumbnail, R.color.colorPeanutThumbnail, R.color.colorCarobThumbnail, R.color.colorHickoryThumbnail,
            R.color.colorWoodThumbnail, R.color.colorPecanThumbnail, R.color.colorWalnutThumbnail, R.color.colorCaramelThumbnail, R.color.colorGingerBreadThumbnail, R.color.colorSyrupThumbnail,
            R.color.colorChocolateThumbnail, R.color.colorTortillaThumbnail, R.color.colorUmberThumbnail, R.color.colorTawnyThumbnail, R.color.colorBrunetteThumbnail, R.color.colorCinnamonThumbnail,
            R.color.colorPennyThumbnail, R.color.colorCedarThumbnail
    };

    /**
     * The brush colour applied when swatch i is tapped. It is separate from the thumbnail tint at
     * the same index.
     */
    private final int[] mArrHairColors = new int[]{
            R.color.colorBrown, R.color.colorCoffee, R.color.colorMocha, R.color.colorPeanut, R.color.colorCarob, R.color.colorHickory,
            R.color.colorWood, R.color.colorPecan, R.color.colorWalnut, R.color.colorCaramel, R.color.colorGingerBread, R.color.colorSyrup,
            R.color.colorChocolate, R.color.colorTortilla, R.color.colorUmber, R.color.colorTawny, R.color.colorBrunette, R.color.colorCinnamon,
            R.color.colorPenny, R.color.colorCedar
    };

    /**
     * A non-static inner class, so it can reach mStickerPaintView, the colour arrays and the
     * activated and deactivated colours of the enclosing activity.
     */
    public class RvHairColorsAdapter extends RecyclerView.Adapter<RvHairColorsAdapter.ViewHolder> {

        private final String[] mArrHairColorNames;
        /**
         * Index of the swatch whose label is highlighted. It starts at 0, so the first label is
         * lit even though no brush colour has been set until a tap.
         */
        private int mViewPosition;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView mTextName;
            private final CircleImageView mCiv;
            private final LinearLayout mLl;

            public ViewHolder(View itemView) {
                super(itemView);
                mLl = itemView.findViewById(R.id.ll);
                mCiv = itemView.findViewById(R.id.civ_hair_color);
                mTextName = itemView.findViewById(R.id.text_name);
            }
        }

        private RvHairColorsAdapter() {
            mViewPosition = 0;
            // The row count comes from this string array. Rows beyond the twenty colour entries
            // throw an index exception in binding; it is logged and the circle and name are left
            // unset.
            mArrHairColorNames = getResources().getStringArray(R.array.hair_color_names);
        }

        @Override
        public RvHairColorsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RvHairColorsAdapter.ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_hair_colors, parent, false));
        }


        @Override
        public void onBindViewHolder(RvHairColorsAdapter.ViewHolder holder, int position) {
            try {
                // SCREEN mode blends the thumbnail colour over the circle image rather than
                // replacing it.
                holder.mCiv.setColorFilter(ContextCompat.getColor(StickerPaintActivity.this, mArrHairThumbnailColors[position]), PorterDuff.Mode.SCREEN);
                holder.mTextName.setText(mArrHairColorNames[position]);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            // The position is read when the tap happens, not at bind time, so it follows later
            // moves. If the holder is detached, getAdapterPosition is -1, the array index throws,
            // the exception is logged, and neither the brush nor the selection changes.
            holder.mLl.setOnClickListener(view -> {
                try {
                    mStickerPaintView.setBrushColor(ContextCompat.getColor(StickerPaintActivity.this, mArrHairColors[holder.getAdapterPosition()]));
                    mViewPosition = holder.getAdapterPosition();
                    // Rebinds every row, so the label colour set at the end of this method moves
                    // from the old swatch to the new one.
                    notifyDataSetChanged();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            });
            // Set on every bind because holders are recycled. For example, after row 3 is tapped,
            // mViewPosition is 3 and only the row bound at position 3 gets the activated colour.
            holder.mTextName.setTextColor(mViewPosition == position ? mActivatedColor : mDeactivatedColor);
        }

        @Override
        public int getItemCount() {
            return mArrHairColorNames.length;
        }
    }


}
