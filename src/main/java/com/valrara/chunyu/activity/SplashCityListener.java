/*
 * Turns the server's city and store list into rows of the Store table. Each city in data carries
 * an id, a name and a store_list. Every store becomes one ContentValues row holding its city's id
 * and name plus its own store_id and name. All rows go into Store.CONTENT_URI in a single
 * bulkInsert, and any parse or insert error is printed, dropping the whole batch.
 */
package com.valrara.chunyu.activity;

import android.content.ContentValues;

import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.provider.ChunyuContract.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 持有SplashActivity引用的回调监听类
 * 
 */
class SplashCityListener implements ResponseListener  {
	
	final SplashActivity activity;
	
	SplashCityListener(SplashActivity activity) {
		this.activity = activity;
	}

	/**
	 * Errors are ignored; this listener then writes nothing to the Store table.
	 */
	@Override
	public void onError(String error) {

	}

	@Override
	public void onResponse(JSONObject jsonObject, Map<String, String> urlParams) {
		try {
            // Success is judged only by the presence of data, not by ApiClient.isSuccess as in the
            // other splash listeners.
            if (jsonObject.has("data")) {
                JSONArray cities = jsonObject.optJSONArray("data");
                int length = cities.length();
                List<ContentValues> contentValues = new ArrayList<>();
                // Rows are flattened, so a city with three stores yields three rows that repeat
                // its id and name; a city with an empty store_list yields none.
                for (int i = 0; i < length; i++) {
                    JSONObject cityObject = cities.getJSONObject(i);
                    int cityId = cityObject.optInt("id");
                    String cityName = cityObject.optString("name");
                    // getJSONArray throws when a city lacks store_list, so that one city stops the
                    // whole batch and no rows are inserted.
                    JSONArray stores = cityObject.getJSONArray("store_list");
                    for (int j = 0; j < stores.length(); j++) {
                        JSONObject storeObject = stores.getJSONObject(j);
                        String storeId = storeObject.optString("store_id");
                        String storeName = storeObject.optString("name");
                        ContentValues values = new ContentValues();
                        values.put("city_id", cityId);
                        values.put("city", cityName);
                        values.put("store_id", storeId);
                        values.put("name", storeName);
                        contentValues.add(values);
                    }
                }
                // With no rows, bulkInsert is never called.
                if (contentValues.size() != 0) {
                    ContentValues[] cvs = contentValues.toArray(new ContentValues[contentValues.size()]);
                    if (cvs != null) {
                        // Uses the application's resolver, so the insert does not go through the
                        // activity.
                        ChunyuApp.instance.getContentResolver().bulkInsert(Store.CONTENT_URI, cvs);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

}
