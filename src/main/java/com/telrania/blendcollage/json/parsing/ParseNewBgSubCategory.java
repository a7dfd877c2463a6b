/*
 * Builds BgSubCategoryPojo items from a backgrounds JSON object, synchronously in the constructor,
 * and returns them through the listener. The top-level imageurl has origin.example replaced by
 * mirror.example and is then prefixed to each image file name to form a full image URL. The
 * backgrounds array is accepted under either capitalisation of its key. If imageurl is missing, or
 * both array keys are missing, the result is onFailed. A missing field inside one item only leaves
 * that field unset.
 */
package com.telrania.blendcollage.json.parsing;

import com.telrania.blendcollage.json.pojo.BgSubCategoryPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseNewBgSubCategory {

    private JSONObject mJSONObject;
    private OnJsonParsingListener mOnJsonParsingListener;

    public ParseNewBgSubCategory(JSONObject jsonObject, OnJsonParsingListener onJsonParsingListener){
        this.mJSONObject = jsonObject;
        this.mOnJsonParsingListener = onJsonParsingListener;
        parseJson();
    }

    private void parseJson() {

        List<BgSubCategoryPojo> bgSubCategoryList = new ArrayList<>();
        try {

            String imageUrl = mJSONObject.getString("imageurl");
            String mainImageUrl = imageUrl.replace("origin.example","mirror.example");
            JSONArray categoryArray;
            // The capitalised key wins when both are present; otherwise the lowercase key must
            // exist, or getJSONArray throws and the listener gets onFailed.
            if(mJSONObject.has("Backgrounds")) {
                categoryArray = mJSONObject.getJSONArray("Backgrounds");
            } else {
                categoryArray = mJSONObject.getJSONArray("backgrounds");
            }

            for (int i = 0; i < categoryArray.length(); i++) {
                BgSubCategoryPojo bgSubCategoryPojo = new BgSubCategoryPojo();
                JSONObject categoryDetail = categoryArray.getJSONObject(i);
                String imagename;
                // Without an image key, the item is still added to the list, just with no image
                // set.
                if(categoryDetail.has("image")) {
                    imagename = categoryDetail.getString("image");
                    bgSubCategoryPojo.setImage(mainImageUrl + imagename);
                }
                if(categoryDetail.has("type")) {
                    String type = categoryDetail.getString("type");
                    bgSubCategoryPojo.setType(type);
                }


                bgSubCategoryList.add(bgSubCategoryPojo);
            }

            // An empty array still reaches onFinished, with an empty list.
            if (mOnJsonParsingListener != null)
                mOnJsonParsingListener.onFinished(bgSubCategoryList);

        } catch (JSONException e) {
            e.printStackTrace();
            if (mOnJsonParsingListener != null)
                mOnJsonParsingListener.onFailed(e.getMessage());
        }
    }

    public interface OnJsonParsingListener {
        void onFinished(List<BgSubCategoryPojo> subCategoryList);
        void onFailed(String message);
    }
}
