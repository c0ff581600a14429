/*
 * Turns the banner config reply into stored rows for four places at once. A reply with result code
 * 0 carries a JSON string in data.value. Its main, community and personal arrays are saved through
 * saveBanners, with update_time taken from data.updated_at. Any other reply redraws the stored
 * rows for the requested place.
 */
package com.valrara.chunyu.widget;

import android.text.TextUtils;

import com.support.libs.volley.listener.ResponseListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BannerResponseListener implements ResponseListener {
    final BannerController controller;


    BannerResponseListener(BannerController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        if (response != null) {
            try {
                // The place sent by loadBanners decides which single save call redraws.
                String placeStr = params.get("place");
                JSONObject resultObj = response.optJSONObject("result");
                JSONObject dataObj = response.optJSONObject("data");
                // A missing code makes getInt throw, and the catch below logs it without
                // redrawing.
                if (resultObj != null && resultObj.getInt("code") == 0 && dataObj != null) {
                    String value = dataObj.optString("value");
                    // An empty or non-JSON value string throws here, and nothing is saved.
                    JSONObject object = new JSONObject(value);
                    String update_time = dataObj.optString("updated_at");
                    JSONArray mainArr = object.optJSONArray("main");
                    JSONArray personalArr = object.optJSONArray("personal");
                    // A missing array reaches saveBanners as null, which deletes that place's
                    // rows.
                    JSONArray communityArr = object.optJSONArray("community");
                    // Only the requested place passes redraw true, so only its switcher redraws.
                    // Place "4" reuses the "main" array.
                    controller.saveBanners(mainArr, "1", update_time, TextUtils.equals("1", placeStr));
                    controller.saveBanners(communityArr, "2", update_time, TextUtils.equals("2", placeStr));
                    controller.saveBanners(personalArr, "3", update_time, TextUtils.equals("3", placeStr));
                    controller.saveBanners(mainArr, "4", update_time, TextUtils.equals("4", placeStr));
                } else {
                    if (controller.switcherRef != null && controller.switcherRef.get() != null)
                        controller.showBanners(controller.switcherRef.get(), placeStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Errors leave the stored rows and the switcher unchanged.
     */
    @Override
    public void onError(String message) {

    }
}
