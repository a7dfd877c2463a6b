/*
 * Shows a row of 25 effect thumbnails and turns a tap into a GPUImageFilter that is handed to an
 * EffectClickListener. Item 0 builds a pass-through filter from the two shaders defined here. Each
 * other item i asks GPUImageFilterTools for the filter type at index i-1. mPos records the tapped
 * item, and a full rebind moves the blue selection border to it.
 */
package com.telrania.blendcollage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import com.telrania.blendcollage.R;
import com.telrania.blendcollage.applicationClasses.GPUImageFilterTools;
import com.telrania.blendcollage.presenter.EffectClickListener;

public class EffectsAdapter extends RecyclerView.Adapter<EffectsAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Holds the filter most recently built. The constructor starts it as a pass-through, and each
     * tap replaces it before it is passed to the listener.
     */
    private GPUImageFilter mFilter;

    private EffectClickListener mEffectClickListener;

    /**
     * Defaults to 0, so the "None" item carries the selected border before any tap.
     */
    private int mPos;

    /**
     * Parallel to mArrFilterNames: both have 25 entries, and the icon count is the item count.
     */
    private int[] mArrFilterIcons = {
            R.drawable.btn_noeffect, R.drawable.img_effect_01, R.drawable.img_effect_02,
            R.drawable.img_effect_03, R.drawable.img_effect_04, R.drawable.img_effect_05,
            R.drawable.img_effect_06, R.drawable.img_effect_07, R.drawable.img_effect_08,
            R.drawable.img_effect_09, R.drawable.img_effect_10, R.drawable.img_effect_11,
            R.drawable.img_effect_12, R.drawable.img_effect_13, R.drawable.img_effect_14,
            R.drawable.img_effect_15, R.drawable.img_effect_16, R.drawable.img_effect_17,
            R.drawable.img_effect_18, R.drawable.img_effect_19, R.drawable.img_effect_20,
            R.drawable.img_effect_21, R.drawable.img_effect_22, R.drawable.img_effect_23,
            R.drawable.img_effect_24};

    private String[] mArrFilterNames = {"None", "Aimei", "Danhuang", "Danlan", "Fugu",
            "Gaoleng", "Huijiu", "Jiaopian", "Keai", "Lomo",
            "Moren", "NuanXin", "Qingxin", "Rixi", "Wennuan",
            "Curves1", "Curves2", "Curves3", "Aqua", "Arrow",
            "Berry", "Green", "Mixed", "Yellow", "Zebra"};

    // Filters for items 1..n; item 0 is the pass-through filter
    private GPUImageFilterTools.FilterType[] mArrFilters = {
            GPUImageFilterTools.FilterType.ACV_AIMEI,
            GPUImageFilterTools.FilterType.ACV_DANHUANG,
            GPUImageFilterTools.FilterType.ACV_DANLAN,
            GPUImageFilterTools.FilterType.ACV_FUGU,
            GPUImageFilterTools.FilterType.ACV_GAOLENG,
            GPUImageFilterTools.FilterType.ACV_HUAIJIU,
            GPUImageFilterTools.FilterType.ACV_JIAOPIAN,
            GPUImageFilterTools.FilterType.ACV_KEAI,
            GPUImageFilterTools.FilterType.ACV_LOMO,
            GPUImageFilterTools.FilterType.ACV_MORENJIAQIANG,
            GPUImageFilterTools.FilterType.ACV_NUANXIN,
            GPUImageFilterTools.FilterType.ACV_QINGXIN,
            GPUImageFilterTools.FilterType.ACV_RIXI,
            GPUImageFilterTools.FilterType.ACV_WENNUAN,
            GPUImageFilterTools.FilterType.ACV_CURVES01,
            GPUImageFilterTools.FilterType.ACV_CURVES02,
            GPUImageFilterTools.FilterType.ACV_CURVES03,
            GPUImageFilterTools.FilterType.ACV_AQUA,
            GPUImageFilterTools.FilterType.ACV_ARROW,
            GPUImageFilterTools.FilterType.AV_BERRY,
            GPUImageFilterTools.FilterType.ACV_GREEN,
            GPUImageFilterTools.FilterType.ACV_MIXED,
            GPUImageFilterTools.FilterType.ACV_YELLOW,
            GPUImageFilterTools.FilterType.ACV_ZEEBRA};

    /**
     * Copies the vertex position and texture coordinate through unchanged.
     */
    private static final String NOFILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * Samples the input texture at the interpolated coordinate, so every output pixel equals the
     * input pixel.
     */
    private static final String NOFILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";


    public EffectsAdapter(Context context, EffectClickListener effectClickListener) {
        this.mContext = context;
        // The initial pass-through filter is not sent to the listener. The listener first hears of
        // a filter when an item is tapped.
        mFilter = new GPUImageFilter(NOFILTER_VERTEX_SHADER, NOFILTER_FRAGMENT_SHADER);

        this.mEffectClickListener = effectClickListener;
    }

    @Override
    public int getItemCount() {
        return mArrFilterIcons.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            holder.mItemImg.setBackgroundResource(mArrFilterIcons[position]);
            holder.mItemTv.setText(mArrFilterNames[position]);

            holder.mItemImg.setOnClickListener(v -> {
                // getAdapterPosition returns -1 (NO_POSITION) for a holder no longer tied to a
                // position, and such a tap is ignored.
                if (holder.getAdapterPosition() >= 0) {
                    // Position 0 always builds a fresh pass-through filter. Otherwise the index
                    // shifts by one: tapping position 1 ("Aimei") uses ACV_AIMEI at index 0, and
                    // position 24 ("Zebra") uses ACV_ZEEBRA at index 23.
                    mFilter = (holder.getAdapterPosition() == 0) ? new GPUImageFilter(NOFILTER_VERTEX_SHADER, NOFILTER_FRAGMENT_SHADER) :
                            GPUImageFilterTools.createFilterForType(mContext, mArrFilters[holder.getAdapterPosition() - 1]);
                    // The listener receives the filter before the selection index changes and the
                    // list is redrawn.
                    mEffectClickListener.onEffectClicked(mFilter);
                    mPos = holder.getAdapterPosition();
                    // Rebinds every row so the border check below runs again against the new mPos.
                    notifyDataSetChanged();
                }
            });

            // Both branches set a background because recycled holders may still carry the selected
            // border from an earlier row.
            if (mPos == position) {
                holder.mItemRl.setBackgroundResource(R.drawable.selected_border_blue);
            } else {
                holder.mItemRl.setBackgroundResource(R.drawable.border);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView = inflater.inflate(R.layout.item_effect, parent, false);

        return new ViewHolder(itemView);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mItemImg;
        private TextView mItemTv;
        private RelativeLayout mItemRl;

        public ViewHolder(View itemView) {
            super(itemView);

            mItemImg = itemView.findViewById(R.id.item_effect_iv);
            mItemTv = itemView.findViewById(R.id.item_effect_tv);
            mItemRl = itemView.findViewById(R.id.item_effect_rl);
        }
    }
}
