/*
 * Single-method callback passing the packageId string of a banner item to its implementer.
 */
package com.telrania.blendcollage.presenter;

public interface RvBannerResponseListener {
    void onRvBannerItemClick(String packageId);
}
