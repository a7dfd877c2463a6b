/*
 * Single-method callback passing the appId string of an app item to its implementer.
 */
package com.telrania.blendcollage.presenter;

public interface RvMoreAppsResponseListener {
    void onRvMoreAppsItemClick(String appId);
}
