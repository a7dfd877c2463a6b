/*
 * Fetches a JSON document in two asynchronous steps. First, a Parse query finds the first AppXML
 * row whose refCode matches, and the URL of its jsonFile attachment is read. Then a Volley GET
 * downloads that URL as a JSONObject. The work starts inside the constructor, so creating an
 * instance is enough to trigger it. Success reaches onFetched together with the original refCode,
 * which lets one listener tell several fetches apart. Parse errors, Volley errors and synchronous
 * failures all arrive at onError with the exception's message.
 */
package com.telrania.blendcollage.json.fetching;

import android.util.Log;

import com.telrania.blendcollage.applicationClasses.BlendCollageApplication;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Arrays;

import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

public class GetJsonObject {

    private int mRefCode;
    private OnJsonResponseListener mOnJsonResponseListener;

    public GetJsonObject(int refCode, OnJsonResponseListener onJsonResponseListener){
        this.mRefCode = refCode;
        this.mOnJsonResponseListener = onJsonResponseListener;
        getJsonUrl();
    }

    private void getJsonUrl() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            // Only the file attachment column and the change-tag column are fetched from the
            // matching row.
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", mRefCode);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // When no row matches, Parse reports that as an exception, so that case also
                    // ends in the else branch and reaches onError.
                    if (e == null) {
                        ParseFile uriFile = (ParseFile) object.get("jsonFile");
                        String jsonUrl = uriFile.getUrl();
                        Log.e("fo", uriFile.getUrl());
                        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, jsonUrl,null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        mOnJsonResponseListener.onFetched(response, mRefCode);
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mOnJsonResponseListener.onError(error.getMessage());
                            }
                        }
                        );
                        // The request is queued with the application's default tag, so
                        // cancelPendingRequests with that tag can drop it before it completes.
                        BlendCollageApplication.getInstance().addToRequestQueue(jsonRequest);
                    } else {
                        mOnJsonResponseListener.onError(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // This catch covers failures while the query is built and started; errors inside the
            // later callbacks are not routed through this block.
            mOnJsonResponseListener.onError(e.getMessage());
        }

    }

    /**
     * Callback contract for callers. The message passed to onError comes from getMessage and may
     * be null when the underlying exception carries no message.
     */
    public interface OnJsonResponseListener {
        void onFetched(JSONObject jsonObject, int refCode);
        void onError(String message);
    }
}
