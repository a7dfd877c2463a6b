/*
 * Runs the collage editing screen. Photos chosen by the user become movable stickers inside a
 * frame whose aspect ratio comes from a list. Behind them sits a background taken from a color,
 * gradient or texture set, a gallery photo, or online categories fetched as JSON. The toolbar and
 * sticker bar hand the current sticker's bitmap to other activities through static fields, and
 * onActivityResult writes the returned bitmap back into mStickerView, which addSticker and the
 * sticker touch listener set and delete clears. changeRatio sizes the frame from the sticker
 * area's measured size, so it must run after the pre-draw listener records that size. Done
 * captures the save layout and passes it, with the frame size, to Edit2Activity.
 */
package com.telrania.blendcollage.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.blendcollage.MyUtils;
import com.telrania.blendcollage.R;
import com.telrania.blendcollage.json.fetching.GetJsonObject;
import com.telrania.blendcollage.json.parsing.ParseNewBgCategory;
import com.telrania.blendcollage.json.parsing.ParseNewBgSubCategory;
import com.telrania.blendcollage.json.pojo.BgCategoryPojo;
import com.telrania.blendcollage.json.pojo.BgSubCategoryPojo;
import com.telrania.blendcollage.model.ResizeImage;
import com.telrania.blendcollage.view.CircleImageView;
import com.telrania.blendcollage.view.NewStickerView;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import androidx.core.content.ContextCompat;

import com.esafirm.imagepicker.features.ImagePicker;

public class EditActivity extends Activity {

    /**
     * Each REQUEST_CODE_* value is matched by its own branch in onActivityResult, so the values
     * must stay distinct from each other.
     */
    private static final int REQUEST_CODE_OPEN_CAMERA = 1;

    private static final int REQUEST_CODE_MASK_ACTIVITY = 2;
    private static final int REQUEST_CODE_EFFECT = 3;

    private static final int REQUEST_CODE_PAINT = 4;
    private static final int REQUEST_CODE_ERASE = 5;

    /**
     * Row 0 holds landscape ratios and row 1 the same ratios mirrored for portrait, index for
     * index. mRatioType picks the row and mRatioPos the column, so toggling orientation keeps the
     * same column, for example "7:5" becoming "5:7".
     */
    private final String[][] mArrRatioTypes = {{"1:1", "3:2", "4:3", "7:5", "16:9", "3:1"},
            {"1:1", "2:3", "3:4", "5:7", "9:16", "1:3"}};
    /**
     * Rows are picked by setAdapterForRvBgLocal(pos): 0 colors, 1 gradient thumbnails, 2 textures.
     * Their lengths (22, 30 and 16) are what RvBgLocalAdapter tests to tell the rows apart, so
     * adding an entry to a row changes how its clicks are handled.
     */
    private final int[][] mArrBgLocal = {
            //Color
            {R.color.black, R.color.blue, R.color.browon, R.color.pinky, R.color.red_e73a3d,
                    R.color.white, R.color.pink, R.color.magentagreen, R.color.magenta,
                    R.color.ngreen, R.color.green, R.color.nyellow, R.color.yellow, R.color.deepblue, R.color.orange, R.color.deeporange, R.color.fadeyellow, R.color.black_555555, R.color.black_alpha_95, R.color.grey_8b8b8b, R.color.cyan, R.color.colorSecondaryText},
            //Gradients
            {R.drawable.thumbgradiant1, R.drawable.thumbgradiant2, R.drawable.thumbgradiant3, R.drawable.thumbgradiant4, R.drawable.thumbgradiant5, R.drawable.thumbgradiant6, R.drawable.thumbgradiant7, R.drawable.thumbgradiant8, R.drawable.thumbgradiant9, R.drawable.thumbgradiant10, R.drawable.thumbgradiant11, R.drawable.thumbgradiant12, R.drawable.thumbgradiant13, R.drawable.thumbgradiant14, R.drawable.thumbgradiant15, R.drawable.thumbgradiant16, R.drawable.thumbgradiant17, R.drawable.thumbgradiant18, R.drawable.thumbgradiant19, R.drawable.thumbgradiant20, R.drawable.thumbgradiant21, R.drawable.thumbgradiant22, R.drawable.thumbgradiant23, R.drawable.thumbgradiant24, R.drawable.thumbgradiant25, R.drawable.thumbgradiant26, R.drawable.thumbgradiant27, R.drawable.thumbgradiant28, R.drawable.thumbgradiant29, R.drawable.thumbgradiant30},
            //Textures
            {R.drawable.pattern1, R.drawable.pattern2, R.drawable.pattern3, R.drawable.pattern4, R.drawable.pattern5, R.drawable.pattern6, R.drawable.pattern7, R.drawable.pattern8, R.drawable.catpattern1, R.drawable.catpattern2, R.drawable.catpattern3, R.drawable.catpattern4, R.drawable.catpattern5, R.drawable.catpattern6, R.drawable.catpattern7, R.drawable.catpattern8},

    };
    /**
     * Full-size gradients, matched by position to the 30 thumbnails in row 1 of mArrBgLocal, so
     * both arrays must keep the same order and length.
     */
    private final int[] mArrGradient = {R.drawable.bg_gradient_01, R.drawable.bg_gradient_02, R.drawable.bg_gradient_03, R.drawable.bg_gradient_04,
            R.drawable.bg_gradient_05, R.drawable.bg_gradient_06, R.drawable.bg_gradient_07, R.drawable.bg_gradient_08, R.drawable.bg_gradient_09,
            R.drawable.bg_gradient_010, R.drawable.bg_gradient_011, R.drawable.bg_gradient_012, R.drawable.bg_gradient_013, R.drawable.bg_gradient_014,
            R.drawable.bg_gradient_015, R.drawable.bg_gradient_016, R.drawable.bg_gradient_017, R.drawable.bg_gradient_018, R.drawable.bg_gradient_019, R.drawable.bg_gradient_020,
            R.drawable.bg_gradient_021, R.drawable.bg_gradient_022, R.drawable.bg_gradient_023, R.drawable.bg_gradient_024, R.drawable.bg_gradient_025,
            R.drawable.bg_gradient_026, R.drawable.bg_gradient_027, R.drawable.bg_gradient_028, R.drawable.bg_gradient_029, R.drawable.bg_gradient_030,};
    /**
     * Used only on Done to render the save layout into a bitmap.
     */
    private MyUtils myutils;
    /*Ads*/
    private RelativeLayout mRlAdContainer;
    /**
     * Created in onCreate and paused, resumed and destroyed with the activity; it is added to the
     * layout only when a network is available at start.
     */
    private AdView mAdView;
    /**
     * Dialog to show ad
     */
    private Dialog mAdDialog;
    /**
     * Dialog facebook ad native full screen
     */
    private Dialog mDialogFbNativeFull;
    /**
     * Looked up from the full-screen dialog's layout; nothing else in this class fills it.
     */
    private LinearLayout mLlNativeAdContainer;
    /**
     * The active and inactive colors for both the toolbar and the sticker bar icons and labels.
     */
    private int mActivatedColor;
    private int mDeactivatedColor;
    private int mColorWhite;
    /**
     * White and green mark unselected and selected category names in RvBgCategoryAdapter.
     */
    private int mColorGreen;
    /**
     * Screen width in pixels; it sizes list items, is the target width when decoding photos, and
     * caps the portrait frame width in changeRatio.
     */
    private int mDisplayWidth;
    /**
     * Shown when a sticker is touched and hidden by hideAll, by tapping the frame container, or by
     * deleting a sticker.
     */
    private LinearLayout mLlStickerBar;
    /**
     * Sticker bar icons and labels, recolored together by setStkColorFilter.
     */
    private ImageView mIvStkErase;
    private ImageView mIvStkFlip;
    private ImageView mIvStkPaint;
    private ImageView mIvStkDelete;
    private TextView mTvStkErase;
    private TextView mTvStkFlip;
    private TextView mTvStkPaint;
    private TextView mTvStkDelete;
    /**
     * Toolbar icons and labels, recolored together by setColorFilter.
     */
    private ImageView mImageEdit;
    private ImageView mImageEffects;
    private ImageView mImageGallery;
    private ImageView mImageBg;
    private ImageView mImageRatio;
    private TextView mTextEdit;
    private TextView mTextEffects;
    private TextView mTextGallery;
    private TextView mTextBg;
    private TextView mTextRatio;
    private RecyclerView mRvRatio;
    private RvRatioAdapter mRvRatioAdapter;
    /**
     * 0 for landscape and 1 for portrait; changeRatio reads it to decide which measured side stays
     * fixed.
     */
    private int mRatioType;
    private RecyclerView mRvBgLocal;
    private RvBgLocalAdapter mRvBgLocalAdapter;
    private FrameLayout mFlContainer;
    private ImageView mImageBackground;
    private FrameLayout mFlStickers;
    /**
     * Measured once by the pre-draw listener; changeRatio divides them by ratio parts, so they are
     * 0 if it ever runs before that measurement.
     */
    private int mFlStickersWidth;
    private int mFlStickersHeight;
    /**
     * Column of the chosen ratio in mArrRatioTypes; -1 means nothing is highlighted, which is the
     * state after the initial "1:1" is applied.
     */
    private int mRatioPos = -1;
    /**
     * Set by createImageFile before the camera starts and saved across recreation, so the camera
     * result can still find the photo.
     */
    private String mImageFilePath;
    /**
     * Holds the background download target for the duration of the load.
     */
    private Target mBgTarget;
    /**
     * The sticker the sticker bar and the edit and effects actions work on; null when none is
     * current.
     */
    private NewStickerView mStickerView;
    private LinearLayout mLlRatioChange;
    private ImageView mImageBack;

    private LinearLayout mLlBg;
    private RecyclerView mRvBgCategory;
    private RvBgCategoryAdapter mRvBgCategoryAdapter;
    private RecyclerView mRvBgSubCategory;
    private RvBgSubCategoryAdapter mRvBgSubCategoryAdapter;
    /**
     * Non-cancelable, so every fetch or parse path that ends must dismiss it or the screen stays
     * blocked.
     */
    private ProgressDialog mProgressDialogBg;
    /**
     * Null until the category JSON has been parsed; the designer option does nothing until then.
     */
    private List<BgCategoryPojo> mListBgCategory;
    private List<BgSubCategoryPojo> mListBgSubCategory;
    private int mBgRefCode;
    /**
     * Reference code that asks for the category list; parseBgJson treats every other code as a
     * subcategory request.
     */
    private static final int REFERENCE_CODE_BG_CATEGORY = 1226;
    private int mAdClickPosition;
    /**
     * True when the gallery is opened from the background dialog (one image becomes the
     * background), false when opened from the photo dialog (up to 7 images become stickers).
     */
    private boolean mIsSingleMode;

    /***********************************************************************************
     * <p>
     * Inner classes
     * <p>
     *************************************************************************************/
    public class RvRatioAdapter extends RecyclerView.Adapter<RvRatioAdapter.ViewHolder> {

        /**
         * Row of mArrRatioTypes this adapter shows, fixed for the adapter's lifetime, which is why
         * an orientation toggle builds a new adapter.
         */
        private final int mArrPosition;

        private RvRatioAdapter(int arrPosition) {
            mArrPosition = arrPosition;
        }

        @Override
        public int getItemCount() {
            return mArrRatioTypes[mArrPosition].length;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // The click handler reads getAdapterPosition at click time rather than capturing
            // position, so it stays right when the holder is rebound for another row.
            holder.mText.setText(mArrRatioTypes[mArrPosition][position]);
            holder.mText.setOnClickListener(v -> {
                mRatioPos = holder.getAdapterPosition();
                changeRatio(mArrRatioTypes[mArrPosition][holder.getAdapterPosition()]);
                // Rebinds every row so the old highlight is cleared and the new one drawn.
                notifyDataSetChanged();
            });
            // Holders are reused, so both branches set border and color explicitly to avoid
            // leftover highlight from another row.
            if (mRatioPos == holder.getAdapterPosition()) {
                holder.mLl.setBackgroundResource(R.drawable.selected_border_blue);
                holder.mText.setTextColor(ContextCompat.getColor(EditActivity.this, R.color.blue));
            } else {
                holder.mLl.setBackgroundResource(R.drawable.border);
                holder.mText.setTextColor(ContextCompat.getColor(EditActivity.this, R.color.black));
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_rv_ratio, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView mText;
            private final LinearLayout mLl;


            public ViewHolder(View itemView) {
                super(itemView);
                mText = itemView.findViewById(R.id.text);
                mLl = itemView.findViewById(R.id.ll_text);
                // Fits about seven items across the screen: on a 1080 px screen each is 1080 / 7 -
                // 10 = 144 px wide, and the 5 px margins on each side add the 10 back.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mDisplayWidth / 7 - 10, getActionBarHeight() - 10);
                params.setMargins(5, 5, 5, 5);
                mLl.setLayoutParams(params);
            }
        }
    }

    public class RvBgCategoryAdapter extends RecyclerView.Adapter<RvBgCategoryAdapter.ViewHolder> {

        /**
         * Starts at 0 because setAdapterForRvBgCategory loads the first category's backgrounds
         * when it shows this list.
         */
        private int mSelectedPosition = 0;

        private RvBgCategoryAdapter() {
        }

        @Override
        public int getItemCount() {
            return mListBgCategory.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.mTextName.setText(mListBgCategory.get(position).getName());
            holder.mTextName.setOnClickListener(v -> {
                if (isNetworkAvailable()) {
                    // Refcode is stored as text; a non-numeric value makes Integer.parseInt throw
                    // NumberFormatException.
                    mBgRefCode = Integer.parseInt(mListBgCategory.get(holder.getAdapterPosition()).getRefcode());
                    mProgressDialogBg.show();
                    getJsonObject(mBgRefCode);
                } else {
                    showToast("Please enable internet...");
                }
                // The highlight moves even when offline, although no backgrounds are fetched in
                // that case.
                mSelectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            });
            // Compares with position, the bound row, so only the selected row is green.
            holder.mTextName.setTextColor(mSelectedPosition == position ? mColorGreen : mColorWhite);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_new_bg_category, parent, false));
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView mTextName;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                mTextName = itemView.findViewById(R.id.text_name);
            }
        }
    }

    public class RvBgSubCategoryAdapter extends RecyclerView.Adapter<RvBgSubCategoryAdapter.ViewHolder> {

        /**
         * The list this adapter was built from; parseBgJson builds a new adapter for each fetched
         * subcategory list.
         */
        private final List<BgSubCategoryPojo> mList;

        public RvBgSubCategoryAdapter(List<BgSubCategoryPojo> listBgSubCategory) {
            mList = listBgSubCategory;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Thumbnail load for the grid; the placeholder shows until Picasso delivers the image.
            Picasso.with(getInstance()).load(mList.get(position).getImage()).placeholder(R.drawable.image_place_holder).into(holder.mImageMain);
            holder.mImageMain.setOnClickListener(v -> {
                // Picasso holds a Target only weakly, so mBgTarget keeps it until the load
                // finishes.
                Picasso.with(getInstance()).load(mList.get(holder.getAdapterPosition()).getImage()).into(mBgTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Removes any color, gradient or texture left by the local picker so the
                        // downloaded bitmap is the only background.
                        mImageBackground.setBackground(null);
                        mImageBackground.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
                // The panel closes as soon as the load starts; the bitmap appears later when
                // onBitmapLoaded runs, and nothing changes if the load fails.
                mLlBg.setVisibility(View.GONE);
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_new_bg_sub_category, parent, false));
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private final ImageView mImageMain;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                mImageMain = itemView.findViewById(R.id.image);
            }
        }
    }

    public class RvBgLocalAdapter extends RecyclerView.Adapter<RvBgLocalAdapter.ViewHolder> {

        /**
         * Decoded once per adapter and drawn in place of the selected item's thumbnail.
         */
        private final Bitmap mTickBitmap;
        private final int[] mArrImages;
        /**
         * -1 means no item shows the tick until one is tapped.
         */
        private int mSelectedPosition = -1;

        private RvBgLocalAdapter(int[] arrImages) {
            mArrImages = arrImages;
            mTickBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_effect_tick_transperent);
        }

        @Override
        public int getItemCount() {
            return mArrImages.length;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Resets the thumbnail on every bind, because a reused holder may still show the tick
            // from another row.
            holder.mCircleImageView.setImageResource(mArrImages[position]);
            holder.mCircleImageView.setOnClickListener(v -> {

                // Clears any photo background so the chosen drawable shows through.
                mImageBackground.setImageBitmap(null);
                // the gradient set has 30 entries, the texture set 16
                if (mArrImages.length == 30) {
                    mImageBackground.setBackground(getResources().getDrawable(mArrGradient[holder.getAdapterPosition()]));
                } else if (mArrImages.length == 16) {
                    // Textures are tiled through generateTiledDrawable instead of being stretched.
                    mImageBackground.setBackground(generateTiledDrawable(mArrImages[holder.getAdapterPosition()]));
                } else {
                    // Row 0 holds color resources, so getDrawable returns a solid color drawable
                    // that fills the view.
                    mImageBackground.setBackground(getResources().getDrawable(mArrImages[holder.getAdapterPosition()]));
                }
                mSelectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            });

            // The tick replaces the thumbnail only for the selected row; other rows keep the image
            // set above.
            if (mSelectedPosition == position) {
                holder.mCircleImageView.setImageBitmap(mTickBitmap);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Items are built in code, so the holder sets their size and padding itself.
            CircleImageView circleImageView = new CircleImageView(getInstance());
            return new ViewHolder(circleImageView);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private final CircleImageView mCircleImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                mCircleImageView = (CircleImageView) itemView;
                // Six circles across: on a 1080 px screen the width is (1080 - 90) / 6 = 165 px,
                // with the action bar height as item height.
                mCircleImageView.setLayoutParams(new ViewGroup.LayoutParams(((mDisplayWidth - (mDisplayWidth / 12)) / 6), getActionBarHeight()));
                mCircleImageView.setPadding(5, 5, 5, 5);
            }
        }
    }

    /***********************************************************************************
     * <p>
     * Implemented methods
     * <p>
     *************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // Only the camera file path is restored; stickers and background are not.
        if (savedInstanceState != null) {
            mImageFilePath = savedInstanceState.getString("imageFilePath");
        }

        mRlAdContainer = findViewById(R.id.rl_banner_ad);
        // The banner is configured even when offline, so the lifecycle calls below always have a
        // view to act on.
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getString(R.string.ad_mob_banner));
        if (!isNetworkAvailable()) {
            mRlAdContainer.setVisibility(View.GONE);
        } else {
            showBannerAd();
        }
        myutils = new MyUtils(this);
        mActivatedColor = ContextCompat.getColor(this, R.color.colorPrimary);
        mDeactivatedColor = ContextCompat.getColor(this, R.color.black);
        mColorWhite = ContextCompat.getColor(this, R.color.white);
        mColorGreen = ContextCompat.getColor(this, R.color.green_text);
        mDisplayWidth = getResources().getDisplayMetrics().widthPixels;
        mImageEdit = findViewById(R.id.image_edit);
        mImageEffects = findViewById(R.id.image_effects);
        mImageGallery = findViewById(R.id.image_gallery);
        mImageBg = findViewById(R.id.image_background);
        mImageRatio = findViewById(R.id.image_ratio);

        mLlStickerBar = findViewById(R.id.ll_stickerbar);

        LinearLayout stickerEraseLayout = findViewById(R.id.ll_sticker_erase);
        LinearLayout stickerFlipLayout = findViewById(R.id.ll_sticker_flip);
        LinearLayout stickerPaintLayout = findViewById(R.id.ll_sticker_paint);
        LinearLayout stickerDeleteLayout = findViewById(R.id.ll_sticker_delete);

        mIvStkErase = findViewById(R.id.iv_sticker_erase);
        mIvStkFlip = findViewById(R.id.iv_sticker_flip);
        mIvStkPaint = findViewById(R.id.iv_sticker_paint);
        mIvStkDelete = findViewById(R.id.iv_sticker_delete);

        mTvStkErase = findViewById(R.id.tv_sticker_erase);
        mTvStkFlip = findViewById(R.id.tv_sticker_flip);
        mTvStkPaint = findViewById(R.id.tv_sticker_paint);
        mTvStkDelete = findViewById(R.id.tv_sticker_delete);


        mTextEdit = findViewById(R.id.text_edit);
        mTextEffects = findViewById(R.id.text_effects);
        mTextGallery = findViewById(R.id.text_gallery);
        mTextBg = findViewById(R.id.text_background);
        mTextRatio = findViewById(R.id.text_ratio);

        // -1 matches no case in setColorFilter or setStkColorFilter, so every icon and label
        // starts in the inactive color.
        setColorFilter(-1);

        setStkColorFilter(-1);


        mRvRatio = findViewById(R.id.rv_ratio);
        mRvRatio.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Builds the landscape ratio list first, since mRatioType starts at 0.
        setAdapterForRvRatio();

        mRvBgLocal = findViewById(R.id.rv_bg_local);
        mRvBgLocal.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        mFlContainer = findViewById(R.id.fl_container);
        mImageBackground = findViewById(R.id.image_bg);


        mFlStickers = findViewById(R.id.fl_stickers);
        // The sticker area's size is known only after layout, so the frame is sized in the first
        // pre-draw pass.
        mFlStickers.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed before anything else so the sizing runs once even though
                        // pre-draw fires on every frame.
                        mFlStickers.getViewTreeObserver().removeOnPreDrawListener(this);
                        mFlStickersWidth = mFlStickers.getMeasuredWidth();
                        mFlStickersHeight = mFlStickers.getMeasuredHeight();
                        // The frame starts at 1:1, but mRatioPos stays -1, so no ratio item is
                        // highlighted yet.
                        changeRatio("1:1");
                        // Returning true lets this first frame draw.
                        return true;
                    }
                });


        mLlRatioChange = findViewById(R.id.ll_ratio_change);

        mImageBack = findViewById(R.id.image_back);
        mImageBack.setOnClickListener(v -> hideAll());

        mProgressDialogBg = new ProgressDialog(this);
        mProgressDialogBg.setMessage("Loading Backgrounds..!");
        mProgressDialogBg.setCancelable(false);

        mLlBg = findViewById(R.id.ll_bg);
        mRvBgCategory = findViewById(R.id.rv_new_bg_category);
        mRvBgCategory.setLayoutManager(new LinearLayoutManager(getInstance(), RecyclerView.VERTICAL, false));
        mRvBgSubCategory = findViewById(R.id.rv_new_bg_sub_category);
        mRvBgSubCategory.setLayoutManager(new GridLayoutManager(this, 2));
        // The category list is requested at start without a network check; a failure is only
        // logged and leaves mListBgCategory null.
        getJsonObject(REFERENCE_CODE_BG_CATEGORY);


        // Each non-GIF path from the launching intent is decoded at screen width and added as a
        // sticker; the last one added becomes current.
        String[] paths = getIntent().getStringArrayExtra("paths");
        if (paths != null && paths.length > 0) {
            for (String path : paths) {
                if (isImageSupported(path)) {
                    addSticker(new ResizeImage().getBitmap(path, mDisplayWidth));
                }
            }
        }


        // native ad
        mAdDialog = new Dialog(this);
        mAdDialog.setContentView(R.layout.dialog_ad);
        mAdDialog.setCancelable(false);

        // Dismissing the full-screen dialog, by its close button or otherwise, opens the photo
        // source dialog.
        mDialogFbNativeFull = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialogFbNativeFull.setContentView(R.layout.dialog_native_full);
        mLlNativeAdContainer = mDialogFbNativeFull.findViewById(R.id.ll_native_ad);
        mDialogFbNativeFull.findViewById(R.id.image_dialog_close).setOnClickListener(v -> {
            if (mDialogFbNativeFull.isShowing()) {
                mDialogFbNativeFull.dismiss();
            }
        });
        mDialogFbNativeFull.setOnDismissListener(dialog -> showSelectPhotoDialog());

        // Tapping the frame hides the sticker bar but leaves mStickerView set, so toolbar edit and
        // effects still act on it.
        mFlContainer.setOnClickListener(v -> {
            mLlStickerBar.setVisibility(View.GONE);
        });

        // Borders are hidden first so they are not captured in the saved bitmap.
        findViewById(R.id.image_done).setOnClickListener(v -> {
            FrameLayout saveLayout = findViewById(R.id.fl_save);
            for (int i = 0; i < mFlStickers.getChildCount(); i++) {
                ((NewStickerView) mFlStickers.getChildAt(i)).setBorderVisibility(false);
            }
            Bitmap bmp = myutils.loadBitmapFromView(saveLayout);
            // The bitmap travels through a static field, and mWidth and mHeight come from the last
            // changeRatio call.
            Edit2Activity.sBgBitmap = bmp;

            Intent i = new Intent(getInstance(), Edit2Activity.class);
            i.putExtra("width", mWidth);
            i.putExtra("height", mHeight);
            startActivity(i);
            finish();
        });

        findViewById(R.id.image_ratio_change).setOnClickListener(v -> {
            // Toggles between the two rows of mArrRatioTypes and rebuilds the list for the new
            // row.
            mRatioType = mRatioType == 0 ? 1 : 0;
            setAdapterForRvRatio();
        });

        // The erase screen reads the bitmap from a static field; its result is written back under
        // REQUEST_CODE_ERASE.
        stickerEraseLayout.setOnClickListener(view -> {
            if (mStickerView != null) {
                setStkColorFilter(1);
                EraseCropActivity.bitmapinformation(mStickerView.getBitmap());
                Intent i = new Intent(this, EraseCropActivity.class);
                startActivityForResult(i, REQUEST_CODE_ERASE);
            }

        });
        // Flipping is done in place on the sticker view, with no other activity involved.
        stickerFlipLayout.setOnClickListener(view -> {
            if (mStickerView != null) {
                setStkColorFilter(2);
                mStickerView.flipBitmap();
            }
        });
        // The paint screen reads and returns the bitmap through the same static field,
        // SPAINTBITMAP.
        stickerPaintLayout.setOnClickListener(view -> {
            if (mStickerView != null) {
                setStkColorFilter(3);
                StickerPaintActivity.SPAINTBITMAP = mStickerView.getBitmap();
                Intent in = new Intent(this, StickerPaintActivity.class);
                startActivityForResult(in, REQUEST_CODE_PAINT);

            }
        });
        stickerDeleteLayout.setOnClickListener(view -> {
            if (mStickerView != null) {
                // No sticker is current after a delete, until another one is selected.
                if (mFlStickers.getChildCount() > 0) {
                    setStkColorFilter(4);
                    mFlStickers.removeView(mStickerView);
                    mStickerView = null;
                    mLlStickerBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera file path across recreation while the camera app is in front.
        outState.putString("imageFilePath", mImageFilePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles image picker results; which mode applies depends on mIsSingleMode, set by the
        // dialog that opened the picker.
        if (ImagePicker.shouldHandle(requestCode, resultCode, intent)) {
            try {
                if (mIsSingleMode) {
                    // A null result makes image.getPath() throw, which the catch below turns into
                    // the same "Unsupported image" toast.
                    Image image = ImagePicker.getFirstImageOrNull(intent);
                    // preview image
                    if (isImageSupported(image.getPath())) {
                        mImageBackground.setBackground(null);
                        // Clears any drawable background so the picked photo is the only
                        // background, decoded at screen width.
                        mImageBackground.setImageBitmap(new ResizeImage().getBitmap(image.getPath(), mDisplayWidth));
                    } else {
                        showToast("Unsupported image");
                    }
                } else {
                    // convert selected bitmap images to stickers
                    List<Image> list = ImagePicker.getImages(intent);
                    // Unsupported images are skipped silently here, unlike single mode, which
                    // shows a toast.
                    for (Image image : list) {
                        if (isImageSupported(image.getPath())) {
                            addSticker(new ResizeImage().getBitmap(image.getPath(), mDisplayWidth));
                        }
                    }
                }
            } catch (Exception e) {
                showToast("Unsupported image");
            }
        }
        if (requestCode == REQUEST_CODE_OPEN_CAMERA && resultCode == RESULT_OK) {
            // mImageFilePath was set in createImageFile before the camera started, and kept
            // through onSaveInstanceState if the activity was recreated meanwhile.
            addSticker(new ResizeImage().getBitmap(mImageFilePath, mDisplayWidth));
        }
        // The mask result is applied only if the static bitmap is set and a sticker is still
        // current.
        if (requestCode == REQUEST_CODE_MASK_ACTIVITY && resultCode == RESULT_OK) {
            if (MaskActivity.sBitmap != null && mStickerView != null) {
                mStickerView.setBitmap(MaskActivity.sBitmap);
            }
        }
        // Each tool's result is read from that tool's static field and applied to the current
        // sticker, if any.
        if (requestCode == REQUEST_CODE_EFFECT && resultCode == RESULT_OK) {
            if (mStickerView != null)
                mStickerView.setBitmap(EffectActivity.SEffectBitmap);
        }
        if (requestCode == REQUEST_CODE_ERASE && resultCode == RESULT_OK) {
            if (mStickerView != null)
                mStickerView.setBitmap(EraseCropActivity.finalbitmap);
        }
        if (requestCode == REQUEST_CODE_PAINT && resultCode == RESULT_OK) {
            if (mStickerView != null)
                mStickerView.setBitmap(StickerPaintActivity.SPAINTBITMAP);
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes the online background panel first; only when it is hidden does back ask to
        // exit.
        if (mLlBg.getVisibility() == View.VISIBLE) {
            mLlBg.setVisibility(View.GONE);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Exit!");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("Do you really want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Exit", (dialog, id) -> finish())
                    .setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Handles toolbar taps by view id; each case highlights its toolbar entry through
     * setColorFilter before acting.
     */
    public void onClick(View v) {
// EditActivity = 1
// EffectsActivity = 2
// GalleryActivity = 3
// BackgroundActivity = 4
// RatioActivity = 5
        hideAll();
        switch (v.getId()) {
            case R.id.ll_edit:
                setColorFilter(1);
                // Edit needs a current sticker; its bitmap is passed through a static field and
                // returned under REQUEST_CODE_MASK_ACTIVITY.
                if (mStickerView != null) {
                    MaskActivity.sBitmap = mStickerView.getBitmap();
                    Intent intent = new Intent(this, MaskActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_MASK_ACTIVITY);
                } else {
                    showToast("Please add images...");
                }

                break;

            case R.id.ll_effects:
                setColorFilter(2);

                // Same pattern as edit, with the bitmap passed through EffectActivity's static
                // field.
                if (mStickerView != null) {
                    EffectActivity.SEffectBitmap = mStickerView.getBitmap();
                    Intent i = new Intent(this, EffectActivity.class);
                    startActivityForResult(i, REQUEST_CODE_EFFECT);
                } else {
                    showToast("Please add images...");
                }
                break;

            case R.id.ll_gallery:
                setColorFilter(3);
                showSelectPhotoDialog();
                break;

            case R.id.ll_background:
                setColorFilter(4);
                showBackgroundPickerDialog();
                break;

            case R.id.ll_ratio:
                setColorFilter(5);
                // The back arrow is shown with the ratio panel so hideAll can close it.
                mLlRatioChange.setVisibility(View.VISIBLE);
                mImageBack.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDestroy() {

        // Detaches adapters before destruction; each view is null-checked in case onCreate did not
        // reach it.
        if (mRvRatio != null)
            mRvRatio.setAdapter(null);
        if (mRvBgLocal != null)
            mRvBgLocal.setAdapter(null);
        if (mRvBgCategory != null) {
            mRvBgCategory.setAdapter(null);
        }
        if (mRvBgSubCategory != null) {
            mRvBgSubCategory.setAdapter(null);
        }
        // Releases the banner ad with the activity.
        if (mAdView != null)
            mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mAdView != null)
            mAdView.pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdView != null)
            mAdView.resume();

    }

    /***********************************************************************************
     * <p>
     * Methods
     * <p>
     *************************************************************************************/

    private void hideAll() {
        // Hides every panel and the back arrow; used by the back arrow and at the start of each
        // toolbar tap.
        mLlStickerBar.setVisibility(View.GONE);
        mLlRatioChange.setVisibility(View.GONE);
        mRvBgLocal.setVisibility(View.GONE);
        mImageBack.setVisibility(View.GONE);
        mLlBg.setVisibility(View.GONE);
    }

    /**
     * Returns the theme's action bar height in pixels, or 0 when the theme does not define
     * actionBarSize; it sizes list item heights.
     */
    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Repeats the texture in both directions across the view instead of stretching a single copy.
     */
    private BitmapDrawable generateTiledDrawable(int texture) {
        Bitmap image = BitmapFactory.decodeResource(getResources(), texture);
        BitmapDrawable bdrawable = new BitmapDrawable(getResources(), image);
        bdrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return bdrawable;
    }

    /**
     * Resets all five toolbar entries to inactive, then activates one: 1 edit, 2 effects, 3
     * gallery, 4 background, 5 ratio; any other value, such as -1, leaves all inactive.
     */
    private void setColorFilter(int pos) {
        mImageEdit.setColorFilter(mDeactivatedColor);
        mImageEffects.setColorFilter(mDeactivatedColor);
        mImageGallery.setColorFilter(mDeactivatedColor);
        mImageBg.setColorFilter(mDeactivatedColor);
        mImageRatio.setColorFilter(mDeactivatedColor);
        mTextEdit.setTextColor(mDeactivatedColor);
        mTextEffects.setTextColor(mDeactivatedColor);
        mTextGallery.setTextColor(mDeactivatedColor);
        mTextBg.setTextColor(mDeactivatedColor);
        mTextRatio.setTextColor(mDeactivatedColor);

        switch (pos) {
            case 1:
                mImageEdit.setColorFilter(mActivatedColor);
                mTextEdit.setTextColor(mActivatedColor);
                break;

            case 2:
                mImageEffects.setColorFilter(mActivatedColor);
                mTextEffects.setTextColor(mActivatedColor);
                break;

            case 3:
                mImageGallery.setColorFilter(mActivatedColor);
                mTextGallery.setTextColor(mActivatedColor);
                break;

            case 4:
                mImageBg.setColorFilter(mActivatedColor);
                mTextBg.setTextColor(mActivatedColor);
                break;

            case 5:
                mImageRatio.setColorFilter(mActivatedColor);
                mTextRatio.setTextColor(mActivatedColor);
                break;
        }
    }

    /**
     * Same scheme for the sticker bar: 1 erase, 2 flip, 3 paint, 4 delete; any other value leaves
     * all inactive.
     */
    private void setStkColorFilter(int pos) {
        mIvStkErase.setColorFilter(mDeactivatedColor);
        mIvStkFlip.setColorFilter(mDeactivatedColor);
        mIvStkPaint.setColorFilter(mDeactivatedColor);
        mIvStkDelete.setColorFilter(mDeactivatedColor);
        mTvStkErase.setTextColor(mDeactivatedColor);
        mTvStkFlip.setTextColor(mDeactivatedColor);
        mTvStkPaint.setTextColor(mDeactivatedColor);
        mTvStkDelete.setTextColor(mDeactivatedColor);

        switch (pos) {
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
                break;

        }
    }

    /**
     * Add sticker to view
     *
     * @param bitmap image to show as a sticker, scaled to half its size
     */
    private void addSticker(Bitmap bitmap) {
        // Halves both sides with integer division: a 1080 x 1441 bitmap becomes 540 x 720.
        // Filtering is off, so pixels are sampled, not smoothed.
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2,
                bitmap.getHeight() / 2, false);

        final NewStickerView newSticker = new NewStickerView(getInstance());
        newSticker.setBitmap(resized);
        // Touching a sticker clears every other border, resets the sticker bar highlight, shows
        // the bar, and makes that sticker current.
        newSticker.setListener(stickerView -> {
            for (int i = 0; i < mFlStickers.getChildCount(); i++) {
                ((NewStickerView) mFlStickers.getChildAt(i)).setBorderVisibility(false);
            }
            setStkColorFilter(-1);
            mLlStickerBar.setVisibility(View.VISIBLE);
            stickerView.setBorderVisibility(true);
            mStickerView = stickerView;
        });
        // Clears borders on the stickers already present before the new one is added.
        for (int i = 0; i < mFlStickers.getChildCount(); i++) {
            ((NewStickerView) mFlStickers.getChildAt(i)).setBorderVisibility(false);
        }
        mFlStickers.addView(newSticker);
        // The newest sticker becomes current, so edit and effects act on it without a touch.
        mStickerView = newSticker;
    }

    /**
     * Gives lambdas and inner classes the activity as a Context.
     */
    private EditActivity getInstance() {
        return this;
    }

    private void showToast(String msg) {
        Toast.makeText(getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the ratio list for the current mRatioType and, when a ratio above index 0 was
     * picked, applies its counterpart in the new row, for example "16:9" becoming "9:16".
     */
    private void setAdapterForRvRatio() {
        if (mRvRatioAdapter != null) {
            mRvRatioAdapter = null;
        }
        mRvRatioAdapter = new RvRatioAdapter(mRatioType);
        mRvRatio.setAdapter(mRvRatioAdapter);
        if (mRatioPos > 0) {
            changeRatio(mArrRatioTypes[mRatioType][mRatioPos]);
            mRvRatioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the local background strip for row pos of mArrBgLocal; a fresh adapter starts with no
     * tick shown.
     */
    private void setAdapterForRvBgLocal(int pos) {
        mRvBgLocal.setVisibility(View.VISIBLE);
        mImageBack.setVisibility(View.VISIBLE);
        if (mRvBgLocalAdapter != null) {
            mRvBgLocalAdapter = null;
        }
        mRvBgLocalAdapter = new RvBgLocalAdapter(mArrBgLocal[pos]);
        mRvBgLocal.setAdapter(mRvBgLocalAdapter);
    }

    /**
     * Shows the online background panel and, when categories exist, loads the first category's
     * backgrounds to match the adapter's default selection.
     */
    private void setAdapterForRvBgCategory() {
        mLlBg.setVisibility(View.VISIBLE);
        if (mRvBgCategoryAdapter != null) {
            mRvBgCategoryAdapter = null;
        }
        if (mListBgCategory != null && mListBgCategory.size() > 0) {
            mRvBgCategoryAdapter = new RvBgCategoryAdapter();
            mRvBgCategory.setAdapter(mRvBgCategoryAdapter);
            getJsonObject(Integer.parseInt(mListBgCategory.get(0).getRefcode()));
            mProgressDialogBg.show();
        }
    }

    /**
     * True only when a connectivity service exists and reports an active, connected network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    private int mWidth;
    private int mHeight;

    /**
     * Sizes the frame container to a "w:h" ratio inside the measured sticker area. Width and
     * height are parsed by character position, which fits only the strings in mArrRatioTypes.
     */
    private void changeRatio(String ratio) {
        // Width digits: one character for three-character ratios and for portrait, otherwise two.
        // For example, landscape "16:9" gives 16 and portrait "9:16" gives 9.
        int width = Integer.parseInt(ratio.length() == 3 || mRatioType != 0 ? ratio.substring(0, 1) : ratio.substring(0, 2));
        // Height digits: the last two characters only for four-character portrait ratios,
        // otherwise the last one. For example, "9:16" gives 16 and "16:9" gives 9.
        int height = Integer.parseInt(mRatioType == 1 && ratio.length() == 4 ? ratio.substring(ratio.length() - 2) : ratio.substring(ratio.length() - 1));

        // The division is between ints, so the fraction is dropped before the result becomes a
        // float. For example, a 1080 px wide frame at "7:5" gives pixelsPerUnit = 154, not 154.28. A zero
        // width or height would throw ArithmeticException, so ratio parts must never be 0.
        float pixelsPerUnit = mRatioType == 0 ? mFlStickersWidth / width : mFlStickersHeight / height;

        // Landscape keeps the full measured width and derives the height. For example, 1080 px at
        // "16:9" gives pixelsPerUnit = 67 and a height of 9 * 67 = 603. Portrait keeps the full measured
        // height and derives the width instead.
        mWidth = (int) (mRatioType == 0 ? mFlStickersWidth : width * pixelsPerUnit);
        mHeight = (int) (mRatioType == 0 ? height * pixelsPerUnit : mFlStickersHeight);

        // A portrait frame wider than the screen is shrunk by the excess on both sides. For
        // example, a 1200 px tall area at "1:1" gives 1200 x 1200, and on a 1080 px screen the
        // overflow of 120 brings it to 1080 x 1080.
        if (mRatioType == 1 && mWidth > mDisplayWidth) {
            int overflow = mWidth - mDisplayWidth;
            mWidth = mWidth - overflow;
            mHeight = mHeight - overflow;
        }
        // The frame is centered in the sticker area at the computed size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, mHeight);
        params.gravity = Gravity.CENTER;
        mFlContainer.setLayoutParams(params);
    }

    private void openCameraIntent() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing when no camera app can handle the intent; a file that cannot be created
        // is told with a toast.
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {
            //Create a file to store the image
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                showToast(getString(R.string.text_unknown_error));
            }
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".provider", photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(pictureIntent, REQUEST_CODE_OPEN_CAMERA);
            }
        }
    }

    /**
     * Builds a unique file in the app's pictures folder, named with a timestamp prefix and a
     * random part from createTempFile. If getExternalFilesDir returns null, createTempFile falls
     * back to the default temporary directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Remembered so onActivityResult can decode the photo once the camera returns.
        mImageFilePath = image.getAbsolutePath();
        return image;
    }

    /***********************************************************************************
     * <p>
     * Dialogs
     * <p>
     *************************************************************************************/

    private void showSelectPhotoDialog() {
        // Lets the user pick stickers from the gallery, up to 7 images, or from the camera, one
        // photo.
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_image_picker);

        dialog.findViewById(R.id.ll_dlg_gallery).setOnClickListener(v -> {
            // Multi mode, so the picked images become stickers rather than the background.
            mIsSingleMode = false;
            openGallery();
            dialog.dismiss();
        });
        dialog.findViewById(R.id.ll_dlg_camera).setOnClickListener(v -> {
            openCameraIntent();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * The picker result arrives in onActivityResult, where mIsSingleMode decides whether it
     * becomes the background or stickers.
     */
    private void openGallery() {
        if (mIsSingleMode) {
            ImagePicker.create(this).folderMode(true).showCamera(false).single().start();
        } else {
            // multiple selection, at most 7 images
            ImagePicker.create(this).folderMode(true).showCamera(false).multi().limit(7).start();
        }

    }

    /**
     * Offers every background source; each option closes the dialog after acting, and outside
     * touches do not close it.
     */
    private void showBackgroundPickerDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_background_picker);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.ll_dlg_designer).setOnClickListener(v -> {

            if (isNetworkAvailable()) {
                // With no categories loaded yet, the designer option just closes the dialog
                // without a message.
                if (mListBgCategory != null && mListBgCategory.size() > 0) {
                    setAdapterForRvBgCategory();
                }
            } else {
                showToast("Please enable Internet...");
            }
            dialog.cancel();
        });
        dialog.findViewById(R.id.ll_dlg_color).setOnClickListener(v -> {
            setAdapterForRvBgLocal(0);
            dialog.cancel();
        });
        dialog.findViewById(R.id.ll_dlg_gradient).setOnClickListener(v -> {
            setAdapterForRvBgLocal(1);
            dialog.cancel();
        });
        dialog.findViewById(R.id.ll_dlg_texture).setOnClickListener(v -> {
            setAdapterForRvBgLocal(2);
            dialog.cancel();
        });
        dialog.findViewById(R.id.ll_dlg_gallery).setOnClickListener(v -> {
            mIsSingleMode = true;
            openGallery();
            dialog.cancel();
        });
        dialog.findViewById(R.id.ll_dlg_none).setOnClickListener(v -> {
            // Clears both the drawable background and any photo, leaving the view empty.
            mImageBackground.setBackground(null);
            mImageBackground.setImageBitmap(null);
            dialog.cancel();
        });
        dialog.findViewById(R.id.ll_dlg_cancel).setOnClickListener(v -> dialog.cancel());
        dialog.show();
    }

    /**
     * Rejects only paths ending in "gif", in any case, so "photo.GIF" is refused and all other
     * extensions pass. A path shorter than three characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private boolean isImageSupported(String path) {
        String extension = path.substring(path.length() - 3);
        return !extension.equalsIgnoreCase("gif");
    }

    /***********************************************************************************
     * Banner Ad
     *************************************************************************************/
    private void showBannerAd() {
        // The banner is attached only here, so when offline at start it never enters the layout.
        mRlAdContainer.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    /*****************************************************************
     * JSON task
     *****************************************************************/

    private void getJsonObject(int referenceCode) {
        // Fetches JSON for the reference code; the result goes to parseBgJson with the same code,
        // and an error only logs and dismisses the progress dialog.
        new GetJsonObject(referenceCode, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onFetched(JSONObject jsonObject, int referenceCode) {
                parseBgJson(jsonObject, referenceCode);
                Log.e("loaded", referenceCode + "");
            }

            @Override
            public void onError(String errorMessage) {
                Log.e("failed", referenceCode + "");
                if (mProgressDialogBg.isShowing()) {
                    mProgressDialogBg.dismiss();
                }
            }
        });
    }


    /**
     * Routes JSON by reference code: REFERENCE_CODE_BG_CATEGORY fills the category list, and any
     * other code fills the background grid for that category.
     */
    private void parseBgJson(JSONObject json, int referenceCode) {
        if (referenceCode != REFERENCE_CODE_BG_CATEGORY) {
            new ParseNewBgSubCategory(json, new ParseNewBgSubCategory.OnJsonParsingListener() {
                @Override
                public void onFinished(List<BgSubCategoryPojo> listBgSubCategories) {
                    // Stored even when null or empty; an empty list leaves the previous grid and
                    // adapter in place.
                    mListBgSubCategory = listBgSubCategories;
                    if (mListBgSubCategory != null) {
                        if (mListBgSubCategory.size() > 0) {
                            if (mRvBgSubCategoryAdapter != null) {
                                mRvBgSubCategoryAdapter = null;
                            }
                            mRvBgSubCategoryAdapter = new RvBgSubCategoryAdapter(mListBgSubCategory);
                            // A new two-column layout manager is set along with each new adapter.
                            mRvBgSubCategory.setLayoutManager(new GridLayoutManager(getInstance(), 2));
                            mRvBgSubCategory.setAdapter(mRvBgSubCategoryAdapter);
                            mRvBgSubCategoryAdapter.notifyDataSetChanged();
                        }
                        Log.e("size", String.valueOf(mListBgSubCategory.size()));
                    }
                    // The progress dialog is dismissed whether or not a list came back, so the
                    // screen never stays blocked after parsing ends.
                    if (mProgressDialogBg.isShowing()) {
                        mProgressDialogBg.dismiss();
                    }
                    Log.e("finished", referenceCode + "");
                }

                @Override
                public void onFailed(String errorMessage) {
                    Log.e("failed", referenceCode + "");
                    if (mProgressDialogBg.isShowing()) {
                        mProgressDialogBg.dismiss();
                    }
                }
            });
        } else {
            new ParseNewBgCategory(json, new ParseNewBgCategory.OnJsonParsingListener() {
                @Override
                public void onFinished(List<BgCategoryPojo> listBgCategories) {
                    Log.e("loaded", referenceCode + "");
                    // Only stored here; the category list is shown when the user next picks the
                    // designer option.
                    mListBgCategory = listBgCategories;
                }

                @Override
                public void onFailed(String errorMessage) {
                    Log.e("failed", referenceCode + "");
                    if (mProgressDialogBg.isShowing()) {
                        mProgressDialogBg.dismiss();
                    }
                }
            });
        }
    }
}
