/*
 * Keeps the banners of one place in a content provider and shows them in an image switcher. The
 * constructor draws the stored rows at once. loadBanners asks the server, BannerResponseListener
 * hands the reply to saveBanners for four places, and saveBanners writes or deletes rows. For the
 * requested place saveBanners then calls showBanners, which reads the rows back through
 * queryBanners. The switcher and the place string are held by weak references, while banners holds
 * the list the click listener reads.
 */
package com.valrara.chunyu.widget;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.support.libs.volley.listener.ResponseListener;
import com.support.libs.widgets.MyImageSwitcher;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.model.LinkRouter;
import com.valrara.chunyu.prefs.Prefs;
import com.valrara.chunyu.provider.ChunyuContract.Banner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerController {

    /**
     * Rebuilt by each showBanners call; null when the place has no rows, and its order matches the
     * image order given to the switcher.
     */
    ArrayList<LinkRouter> banners;
    Context context;
    /**
     * Read by saveBanners and BannerResponseListener, which skip redrawing once the switcher is
     * gone.
     */
    WeakReference<MyImageSwitcher> switcherRef;
    /**
     * queryBanners filters by this value, so every query uses the place given to the constructor.
     */
    private WeakReference<String> placeRef;
    private String lastUpdateTime;
    /**
     * One listener serves every loadBanners call of this controller.
     */
    private ResponseListener responseListener = new BannerResponseListener(this);

    public BannerController(MyImageSwitcher banner, String place, Context context) {
        switcherRef = new WeakReference<>(banner);
        placeRef = new WeakReference<>(place);
        this.context = context;
        // Stored rows are shown before any network load; with none the switcher is hidden.
        showBanners(banner, place);
    }


    /**
     * 下载 banners
     */
    public void loadBanners(String place, boolean reflush) {
        // Places "3" and "4" read their own time key, as saveBanners stores it.
        lastUpdateTime = TextUtils.equals(place, "3") || TextUtils.equals(place, "4")
                ? Prefs.getString(context, "prefs_event_banner_image_update_time" + place, "0")
                : Prefs.getString(context, "prefs_main_banner_image_update_time", "0");
        // A null or empty place sends no request, so nothing is saved or redrawn.
        if (!TextUtils.isEmpty(place)) {
            Map<String, String> params = new HashMap<>();
            params.put("key", "banners");
            params.put("place", place);
            // reflush sends "0" in place of the stored time; with no stored time the default is
            // "0" as well, so a first load sends the same value.
            params.put("last_update", reflush ? "0" : lastUpdateTime);
            params.put("platform", "2");
            String url = "http://api.example/app/api/v1/system/query_global_config";
            ApiClient.get(context, url, params, responseListener, false);
        }
    }

    /**
     * 保存 banners 到数据库
     */
    final void saveBanners(JSONArray arr, String place, String update_time, boolean redraw) {
        // A non-empty arr is bulk inserted and the update time stored; a null or empty arr deletes
        // the rows for the place. With redraw true the switcher is redrawn.
        ContentResolver resolver = context.getContentResolver();
        if (arr != null && arr.length() != 0) {
            int length = arr.length();
            ContentValues[] values = new ContentValues[length];
            for (int i = 0; i < length; i++) {
                JSONObject object = arr.optJSONObject(i);
                ContentValues value = new ContentValues();
                // Ids join place and index as strings, e.g. place "2" and index 3 give "23".
                value.put("banner_id", place + i);
                value.put("place", place);
                value.put("title", object.optString("title"));
                value.put("image", object.optString("pic"));
                value.put("url", object.optString("url"));
                value.put("other", object.optString("action"));
                // Entries without a topic object leave topic_id and data unset in their row.
                JSONObject topic = object.optJSONObject("topic");
                if (topic != null) {
                    value.put("topic_id", topic.optString("id"));
                    value.put("data", topic.optString("channel"));
                }
                values[i] = value;
            }
            if (resolver != null) {
                int count = resolver.bulkInsert(Banner.CONTENT_URI, values);
                // The update time is stored only when the insert reports at least one row, so a
                // failed insert keeps the old time for the next request.
                if (count > 0) {
                    if (redraw && switcherRef != null && switcherRef.get() != null)
                        showBanners(switcherRef.get(), place);
                    // The key matches loadBanners: places "3" and "4" each get their own key, and
                    // every other place shares the main key.
                    if (!TextUtils.equals(place, "3") && !TextUtils.equals(place, "4"))
                        Prefs.putString(context, "prefs_main_banner_image_update_time", update_time);
                    else {
                        Prefs.putString(context, "prefs_event_banner_image_update_time" + place, update_time);
                    }
                }
            }
        } else {
            if (resolver != null) {
                // After this delete queryBanners returns null, so showBanners hides the switcher.
                int delete_count = resolver.delete(Banner.CONTENT_URI, "place =? ", new String[]{place});
                if (delete_count > 0) {
                }
            }
            if (redraw && switcherRef != null && switcherRef.get() != null)
                showBanners(switcherRef.get(), place);
        }
    }

    /**
     * 展示 数据
     */
    public void showBanners(MyImageSwitcher banner, String place) {
        // Rows are filtered by the constructor's place; this place does not change the query.
        banners = queryBanners();
        // A null list, from no rows or a failed query, hides the switcher instead of showing old
        // images.
        if (banners != null) {
            List<String> imageUrls = new ArrayList<>(banners.size());
            for (LinkRouter router : banners) {
                // The image column is read into router.imageUrl, so this list holds image URLs in the
                // same order as banners.
                imageUrls.add(router.imageUrl);
            }
            banner.setImages(imageUrls);
            banner.setVisibility(View.VISIBLE);
            // A new listener is attached on each call; it reads banners at tap time, so it sees
            // the latest list.
            banner.setOnClickListener(new BannerClickListener(this));
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * 查询 banners
     */
    public ArrayList<LinkRouter> queryBanners() {
        ArrayList<LinkRouter> routers = null;
        Cursor cursor = null;
        try {
            // Columns map as image to imageUrl, topic_id to itemId, data to summary and other to type.
            // Returns null when there are no rows or on any exception.
            cursor = context.getContentResolver().query(Banner.CONTENT_URI, null,
                    "place=?", new String[]{placeRef.get()}, null);
            // A cursor with zero rows leaves routers null, so callers treat an empty result and a
            // failed one alike.
            if (cursor != null && cursor.getCount() > 0) {
                routers = new ArrayList<>();
                while (cursor.moveToNext()) {
                    LinkRouter router = new LinkRouter();
                    router.imageUrl = cursor.getString(cursor.getColumnIndex("image"));
                    router.title = cursor.getString(cursor.getColumnIndex("title"));
                    router.url = cursor.getString(cursor.getColumnIndex("url"));
                    router.itemId = cursor.getString(cursor.getColumnIndex("topic_id"));
                    router.summary = cursor.getString(cursor.getColumnIndex("data"));
                    router.type = cursor.getString(cursor.getColumnIndex("other"));
                    routers.add(router);
                }
            }
        } catch (Exception e) {
            routers = null;
        } finally {
            // Closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return routers;
    }

}
