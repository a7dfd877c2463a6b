/*
 * Turns a downloaded promo-ads JSON object into a list of PlayStorePOJO entries, synchronously
 * inside the constructor, and then hands the list to the listener. Each element of promoAds2
 * supplies a name, an icon file name and an app id. The top-level iconUrl and appUrl are prefixed
 * to the icon and the app id to form full links. A missing key anywhere aborts the whole parse and
 * reports onFailed instead of delivering a partial list.
 */
package com.telrania.blendcollage.json.parsing;

import com.telrania.blendcollage.POJO.PlayStorePOJO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseAdApps {

    private JSONObject mJSONObject;
    private OnJsonParsingListener mOnJsonParsingListener;

    public ParseAdApps(JSONObject jsonObject, OnJsonParsingListener onJsonParsingListener){
        this.mJSONObject = jsonObject;
        this.mOnJsonParsingListener = onJsonParsingListener;
        parseJson();
    }

    private void parseJson() {

    List<PlayStorePOJO> bannerList = new ArrayList<>();
    try {

        String iconUrl = mJSONObject.getString("iconUrl");
        String appUrl = mJSONObject.getString("appUrl");
        JSONArray packagesArray = mJSONObject.getJSONArray("promoAds2");

        for (int i = 0; i < packagesArray.length(); i++) {

            PlayStorePOJO banner = new PlayStorePOJO();

            JSONObject packageDetail = packagesArray.getJSONObject(i);

            String name = packageDetail.getString("name");
            String icon = packageDetail.getString("icon");
            String appId = packageDetail.getString("appId");

            banner.setName(name);
            banner.setIcon(iconUrl + icon);
            // For example, appUrl "A/" and appId "b.c" give a stored app id of "A/b.c", while
            // setPackageAp keeps the bare "b.c".
            banner.setAppId(appUrl+appId);
            banner.setPackageAp(appId);


            bannerList.add(banner);
        }

        // An empty promoAds2 array still reaches onFinished, with an empty list.
        if(mOnJsonParsingListener != null)
            mOnJsonParsingListener.onFinished(bannerList);

    } catch (JSONException e) {
        e.printStackTrace();
        if(mOnJsonParsingListener != null)
            mOnJsonParsingListener.onFailed(e.getMessage());
    }
}

    public interface OnJsonParsingListener {
        void onFinished(List<PlayStorePOJO> addBanners);
        void onFailed(String message);
    }
}
