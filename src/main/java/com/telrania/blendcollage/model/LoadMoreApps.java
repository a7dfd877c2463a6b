/*
 * Loads the list of other apps to promote, using the same two-step path as the banner loader. The
 * constructor starts a Parse query for the AppXML row that matches mRefcode. Its jsonFile URL is
 * then fetched with Volley, and the promoAds array is turned into MoreAppsPOJO entries. Entries
 * for this app's own package id are left out. Results reach the listener together with the
 * refcode. Any Parse, network or JSON failure is only printed or ignored, and the listener is not
 * called in those cases.
 */
package com.telrania.blendcollage.model;

import com.telrania.blendcollage.POJO.MoreAppsPOJO;
import com.telrania.blendcollage.applicationClasses.BlendCollageApplication;
import com.telrania.blendcollage.presenter.ExitAppsLoadingFinishedListener;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

public class LoadMoreApps {


    private ExitAppsLoadingFinishedListener exitAppsLoadingFinishedListener;
    /**
     * Reused across responses and cleared before each parse, so the listener only sees entries
     * from the latest response, always in this same list object.
     */
    private ArrayList<MoreAppsPOJO> alExitApps = new ArrayList<>();
    private int mRefcode;
    public LoadMoreApps(ExitAppsLoadingFinishedListener exitAppsLoadingFinishedListener,int refCode)
    {
        this.mRefcode= refCode;
        this.exitAppsLoadingFinishedListener=exitAppsLoadingFinishedListener;
        moreApps();
    }




    /**
     * Method to make json object request where json response starts wtih {
     */
    private void makeJsonObjectRequestMoreApps(String url) {

        JsonObjectRequest exitJsonObjectRequest =    new JsonObjectRequest(Request.Method.GET,
                url, null, response -> {
            try {
                // Clearing first keeps a repeated response from adding duplicate entries.
                if(alExitApps.size()>0)
                {
                    alExitApps.clear();
                }


                // Only iconUrl gets the mirror host; appUrl is used unchanged. For example, appUrl
                // "P/" and appId "a.b" give a stored app id of "P/a.b".
                String iconUrl = response.getString("iconUrl").replace("origin.example","mirror.example");
                String appUrl = response.getString("appUrl");
                JSONArray packagesArray = response.getJSONArray("promoAds");

                for (int i = 0; i < packagesArray.length(); i++) {

                    MoreAppsPOJO moreApp = new MoreAppsPOJO();

                    JSONObject packageDetail = packagesArray.getJSONObject(i);

                    // All three keys are required in every entry; one missing key aborts the whole
                    // list through JSONException, and the listener is not called.
                    String name = packageDetail.getString("name");
                    String icon = packageDetail.getString("icon");
                    String appId = packageDetail.getString("appId");
                    // The comparison uses the bare appId, before the appUrl prefix is added.
                    if(!appId.equals("com.telrania.blendcollage")) {
                        moreApp.setAppName(name);
                        moreApp.setAppIconImage(iconUrl + icon);
                        moreApp.setAppId(appUrl + appId);
                        alExitApps.add(moreApp);
                    }

                }
                // The refcode is passed back so that one listener can tell which query produced
                // the list.
                exitAppsLoadingFinishedListener.onLoadingFinished(alExitApps,mRefcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {

        }
        );

        // Adding request to request queue
        BlendCollageApplication.getInstance().addToRequestQueue(exitJsonObjectRequest);
    }

    private void moreApps() {
        try {

            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", mRefcode);
            // Errors from Parse, including the case where no row matches, fall through silently.
            query.getFirstInBackground((object, exception) -> {
                if (exception == null) {
                    try {
                        // A missing or non-file jsonFile value throws in the cast or in getUrl;
                        // the catch below prints it, and no request is made.
                        ParseFile uriFile = (ParseFile) object.get("jsonFile");
                        String jsonUrl = uriFile.getUrl();
                        makeJsonObjectRequestMoreApps(jsonUrl);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (IllegalStateException ee) {
                            ee.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }




}
