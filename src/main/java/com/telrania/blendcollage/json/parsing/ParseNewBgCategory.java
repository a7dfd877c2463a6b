/*
 * Converts a categories JSON object into BgCategoryPojo items inside the constructor and reports
 * the result through the listener. Each element of the categories array becomes exactly one item.
 * The name and id are copied only when present, so an item may carry null fields but is never
 * skipped. A missing categories array, or an element that is not an object, raises JSONException
 * and yields onFailed with no list.
 */
package com.telrania.blendcollage.json.parsing;

import com.telrania.blendcollage.json.pojo.BgCategoryPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseNewBgCategory {

    private JSONObject mJSONObject;
    private OnJsonParsingListener mOnJsonParsingListener;

    public ParseNewBgCategory(JSONObject jsonObject, OnJsonParsingListener onJsonParsingListener){
        this.mJSONObject = jsonObject;
        this.mOnJsonParsingListener = onJsonParsingListener;
        parseJson();
    }

    private void parseJson() {

        List<BgCategoryPojo> bgCategoryList = new ArrayList<>();
        try {

            JSONArray categoryArray = mJSONObject.getJSONArray("categories");

            for (int i = 0; i < categoryArray.length(); i++) {
                BgCategoryPojo category = new BgCategoryPojo();
                JSONObject categoryDetail = categoryArray.getJSONObject(i);
                // The has() guards keep getString from throwing on absent keys; a category without
                // an id keeps refcode null.
                if (categoryDetail.has("name")) {
                    String name = categoryDetail.getString("name");
                    category.setName(name);
                }
                if (categoryDetail.has("id")) {
                    // getString also turns a numeric id into its text form, so an id of 12 is
                    // stored as "12".
                    String refCode = categoryDetail.getString("id");
                    category.setRefcode(refCode);
                }
                bgCategoryList.add(category);
            }

            // An empty categories array still calls onFinished, with an empty list.
            if (mOnJsonParsingListener != null)
                mOnJsonParsingListener.onFinished(bgCategoryList);

        } catch (JSONException e) {
            e.printStackTrace();
            if (mOnJsonParsingListener != null)
                mOnJsonParsingListener.onFailed(e.getMessage());
        }
    }

    public interface OnJsonParsingListener {
        void onFinished(List<BgCategoryPojo> categoryList);
        void onFailed(String message);
    }
}
