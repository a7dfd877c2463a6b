/*
 * Binds a list of BannerPOJO entries to banner rows. Each row shows an icon and a banner image
 * loaded through Picasso, plus the package description. A tap on a row passes that entry's package
 * id to the RvBannerResponseListener. The list is kept by reference and its size is the item
 * count.
 */
package com.telrania.blendcollage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.blendcollage.POJO.BannerPOJO;
import com.telrania.blendcollage.R;
import com.telrania.blendcollage.presenter.RvBannerResponseListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RvBannerAdapter extends RecyclerView.Adapter<RvBannerAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    /**
     * The caller's list itself is stored, not a copy. Changes made to it by the caller show up on
     * the next bind and item count.
     */
    private ArrayList<BannerPOJO> alBanner;
    private Context context;
    private RvBannerResponseListener rvBannerResponseListener;

    public RvBannerAdapter(LayoutInflater layoutInflater, ArrayList<BannerPOJO> alBanner, Context context, RvBannerResponseListener rvBannerResponseListener) {
        this.layoutInflater = layoutInflater;
        this.alBanner = alBanner;
        this.context = context;
        this.rvBannerResponseListener = rvBannerResponseListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_app_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        if (alBanner.size() > 0) {

            // Picasso loads each image in the background into the holder's view.
            Picasso.with(context).load(alBanner.get(position).getIcon()).into(holder.ivIcon);
            Picasso.with(context).load(alBanner.get(position).getImageNew()).into(holder.ivBanner);
            holder.tvTryNow.setText(alBanner.get(position).getPackageDesc());


            // The position is looked up at tap time so that it matches the current list. A holder
            // with no position (NO_POSITION) returns without calling the listener.
            holder.llBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The package id is read from the list at tap time, so it reflects the list's
                    // contents when the row is clicked.
                    String packageId = alBanner.get(adapterPosition).getPackageId();
                    rvBannerResponseListener.onRvBannerItemClick(packageId);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return alBanner.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llBanner;
        private ImageView ivIcon;
        private ImageView ivBanner;
        public TextView tvTryNow;

        public ViewHolder(View itemView) {
            super(itemView);

            llBanner = itemView.findViewById(R.id.llBanner);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            ivBanner = itemView.findViewById(R.id.ivBanner);
            tvTryNow = itemView.findViewById(R.id.tvBannerName);

        }
    }
}
