/*
 * Single-method callback that hands its implementer an ArrayList of BannerPOJO entries.
 */
package com.telrania.blendcollage.presenter;

import com.telrania.blendcollage.POJO.BannerPOJO;

import java.util.ArrayList;

public interface BannerLoadingFinishedListener {
    void onBannerLoaded(ArrayList<BannerPOJO> bannerList);
}
