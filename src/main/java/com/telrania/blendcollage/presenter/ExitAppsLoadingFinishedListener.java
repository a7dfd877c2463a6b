/*
 * Single-method callback passing an ArrayList of MoreAppsPOJO entries together with an int
 * reference code.
 */
package com.telrania.blendcollage.presenter;

import com.telrania.blendcollage.POJO.MoreAppsPOJO;

import java.util.ArrayList;

public interface ExitAppsLoadingFinishedListener {
    void onLoadingFinished(ArrayList<MoreAppsPOJO> moreAppsList, int referenceCode);
}
