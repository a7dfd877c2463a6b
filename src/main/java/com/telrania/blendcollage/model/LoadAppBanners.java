/*
 * Loads promotional banner packages in two asynchronous steps, both started by the constructor.
 * First, a Parse query finds the AppXML row whose refCode matches and reads its jsonFile URL. Then
 * a Volley GET downloads that JSON and fills mAlBanner with BannerPOJO entries. Packages with no
 * packageId, or whose packageId equals this app's own id, are skipped. Image and icon names are
 * prefixed with the response's imageUrl after its host is switched to mirror.example. The listener
 * receives the list only on full success; Parse, Volley and JSON failures end with at most a stack
 * trace and no callback.
 */
package com.telrania.blendcollage.model;

import com.telrania.blendcollage.POJO.BannerPOJO;
import com.telrania.blendcollage.applicationClasses.BlendCollageApplication;
import com.telrania.blendcollage.presenter.BannerLoadingFinishedListener;
import com.parse.GetCallback;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

public class LoadAppBanners {

    private BannerLoadingFinishedListener mBannerLoadingFinishedListener;
    private int mRefCode;
    /**
     * Created once per instance and only ever appended to; the listener receives this same list
     * object.
     */
    private ArrayList<BannerPOJO> mAlBanner = new ArrayList<>();

    public LoadAppBanners(BannerLoadingFinishedListener bannerLoadingFinishedListener, int refCode){
        this.mBannerLoadingFinishedListener = bannerLoadingFinishedListener;
        this.mRefCode = refCode;
        loadBanners();
    }

    private void loadBanners() {
        try {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
        query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
        query.whereEqualTo("refCode", mRefCode);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException exception) {
                // On a Parse error, including the case where no row matches, nothing further
                // happens and no callback fires.
                if (exception == null) {

                    // A missing or non-file jsonFile value would throw in the cast or in getUrl;
                    // the catch keeps that inside this callback.
                    try {

                        ParseFile uriFile = (ParseFile) object.get("jsonFile");
                        makeJsonObjectRequest(uriFile.getUrl());
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        }catch (IllegalStateException exceptionIll){
                            exceptionIll.printStackTrace();
                        }
                    }
                }
            }
        });
        } catch (Exception exception){
            exception.printStackTrace();
        }

    }
    /**
     * Method to make json object request where json response starts wtih {
     */
    private void makeJsonObjectRequest(String url) {

        // Volley delivers onResponse on the main thread, so the listener call further down runs on
        // the UI thread.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {


                    String imageUrl = response.getString("imageUrl").replace("origin.example","mirror.example");
                    // The packages array sits under promoPackages; if either key is missing, the
                    // JSONException skips the listener call entirely.
                    JSONArray packagesArray = response.getJSONObject("promoPackages").getJSONArray("packages");

                    for (int i = 0; i < packagesArray.length(); i++) {
                        BannerPOJO banner = new BannerPOJO();
                        JSONObject packageDetail = packagesArray.getJSONObject(i);

                        // An entry without packageId is dropped, and the app's own package id is
                        // excluded so that the app is never listed among its own promotions.
                        if(packageDetail.has("packageId")) {
                            if (!packageDetail.getString("packageId").equals("com.telrania.blendcollage")) {

                                // Each optional field is copied only when it is present, so an
                                // absent key leaves the BannerPOJO field at its default instead of
                                // throwing.
                                if(packageDetail.has("imageNew")) {
                                    String imageNew = packageDetail.getString("imageNew");
                                    banner.setImageNew(imageUrl+imageNew);
                                }
                                if(packageDetail.has("promoApp")) {
                                    String promoApp = packageDetail.getString("promoApp");
                                    banner.setPromoApp(promoApp);
                                }
                                if(packageDetail.has("refCode")) {
                                    String refCode = packageDetail.getString("refCode");
                                    banner.setRefCode(refCode);
                                }
                                if(packageDetail.has("icon")) {
                                    String icon = packageDetail.getString("icon");
                                    banner.setIcon(imageUrl+icon);
                                }
                                if(packageDetail.has("cta")) {
                                    String cta = packageDetail.getString("cta");
                                    banner.setCta(cta);
                                }
                                if(packageDetail.has("version")) {
                                    String version = packageDetail.getString("version");
                                    banner.setVersion(version);
                                }
                                if(packageDetail.has("packageDesc")) {
                                    String packageDesc = packageDetail.getString("packageDesc");
                                    banner.setPackageDesc(packageDesc);
                                }
                                // This check always holds because of the outer check; the block
                                // only copies the id into the banner.
                                if(packageDetail.has("packageId")) {
                                    String packageId = packageDetail.getString("packageId");
                                    banner.setPackageId(packageId);
                                }
                                if(packageDetail.has("packageName")) {
                                    String packageName = packageDetail.getString("packageName");
                                    banner.setPackageName(packageName);
                                }
                                if(packageDetail.has("framesType")) {
                                    String framesType = packageDetail.getString("framesType");
                                    banner.setFrameType(framesType);
                                }
                                mAlBanner.add(banner);
                            }
                        }
                    }
                    // The listener is called once, after every package has been processed, and the
                    // list may be empty.
                    mBannerLoadingFinishedListener.onBannerLoaded(mAlBanner);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            // Network and HTTP errors are ignored here, and the listener is not told about them.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
        );
        // Adding request to request queue
        BlendCollageApplication.getInstance().addToRequestQueue(jsonObjReq);
    }
}
