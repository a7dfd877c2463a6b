/*
 * Binds a list of MoreAppsPOJO entries to rows inflated from a layout resource that the caller
 * supplies. Each row shows the app icon, loaded by Picasso, and the app name. A tap passes that
 * entry's app id to the RvMoreAppsResponseListener. The list is kept by reference and its size is
 * the item count.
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

import com.telrania.blendcollage.POJO.MoreAppsPOJO;
import com.telrania.blendcollage.R;
import com.telrania.blendcollage.presenter.RvMoreAppsResponseListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RvMoreAppsAdapter extends RecyclerView.Adapter<RvMoreAppsAdapter.ViewHolder> {

    private LayoutInflater mLayoutInflater;
    /**
     * The layout inflated for every row. It must contain views with the ids llExit, ivExit and
     * tvExit, because ViewHolder looks those ids up.
     */
    private int mRes;
    /**
     * The caller's list itself is stored, so later changes to it affect binding and the item
     * count.
     */
    private ArrayList<MoreAppsPOJO> mAlMoreApps;
    private Context mContext;
    private RvMoreAppsResponseListener mRvMoreAppsResponseListener;


    public RvMoreAppsAdapter(LayoutInflater layoutInflater, int res, ArrayList<MoreAppsPOJO> alMoreApps, Context context, RvMoreAppsResponseListener rvMoreAppsResponseListener) {
        this.mLayoutInflater = layoutInflater;
        this.mRes = res;
        this.mAlMoreApps = alMoreApps;
        this.mContext = context;
        this.mRvMoreAppsResponseListener = rvMoreAppsResponseListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(mRes, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        if (mAlMoreApps.size() > 0) {
            // Picasso fills the icon view in the background, while the name is set at once.
            Picasso.with(mContext).load(mAlMoreApps.get(position).getAppIconImage()).into(holder.ivExit);
            holder.tvExit.setText(mAlMoreApps.get(position).getAppName());

            // The position is resolved when the row is tapped. A holder with no position
            // (NO_POSITION) is ignored, so the listener only ever gets an id read from a valid
            // index of the current list.
            holder.llExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String appId = mAlMoreApps.get(adapterPosition).getAppId();
                    mRvMoreAppsResponseListener.onRvMoreAppsItemClick(appId);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return mAlMoreApps.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llExit;
        private ImageView ivExit;
        private TextView tvExit;

        public ViewHolder(View itemView) {
            super(itemView);

            llExit = itemView.findViewById(R.id.llExit);
            ivExit = itemView.findViewById(R.id.ivExit);
            tvExit = itemView.findViewById(R.id.tvExit);
        }
    }

}
