/*
 * Shows the video feed as a two-column grid. requestData posts list_video for the current page
 * with 40 items. handleResponse stores each row in ChunyuContract.VideoList with type 0, and the
 * CursorLoader reads type 0 rows back through VideoListAdapter wrapped in a GridGroupAdapter.
 * Tapping a row opens VideoDetailActivity with that row's video_id as the id extra. An empty first
 * page deletes cached type 0 rows and shows the empty view.
 */
package com.valrara.chunyu.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.support.libs.adapter.BaseCursorAdapter;
import com.support.libs.adapter.GridGroupAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.utils.ScreenUtils;
import com.support.libs.widgets.EmptyView;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.activity.VideoDetailActivity;
import com.valrara.chunyu.adapter.VideoListAdapter;
import com.valrara.chunyu.provider.ChunyuContract;
import com.valrara.chunyu.data.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListFragment extends BaseCursorListFragment {

    public static BaseCursorListFragment newInstance() {
        // Uses id 8, with the same number as a string for the data id.
        return createInstance(8, String.valueOf(8), R.layout.fragment_base_recycler_item_with_title_layout, new VideoListFragment());
    }

    private VideoListAdapter videoAdapter;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private boolean needCoverUpdate = true;

    /**
     * Fixed when the class loads; on KitKat and later the toolbar is padded down by the status bar
     * height.
     */
    private static final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    @Override
    protected void onItemSelected(Cursor data) {
        if (data != null) {
            // The cursor must have a video_id column, which handleResponse writes for every row.
            String videoId = data.getString(data.getColumnIndex("video_id"));
            activity.startActivity(new Intent(activity, VideoDetailActivity.class).putExtra("id",videoId)
            );
        }
    }


    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Every stored video is type 0, so this loads the whole cached feed in the provider's
        // default order.
        return new CursorLoader(
                activity,
                ChunyuContract.VideoList.CONTENT_URI,
                null,
                "type=? ",
                new String[]{"0"},
                null);
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        initToolbar(view);
        emptyView.setVisibility(View.GONE);
        recyclerView.setClickable(true);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.default_list_bg));
    }

    private void initToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // Turns on the options menu callback, where onCreateOptionsMenu clears the menu.
        setHasOptionsMenu(true);
        if (isKitKat) {
            int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
            toolbar.setPadding(0, statusBarHeight, 0, 0);
        }
        toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
        toolbar.inflateMenu(R.menu.menu_main);
        // menu_main must have at least two items: the first is hidden and the second's title is
        // blanked.
        MenuItem item1= toolbar.getMenu().getItem(0);
        item1.setVisible(false);
        toolbarTitle.setText("视频");
        toolbar.getMenu().getItem(1).setTitle("");
    }


    /**
     * item点击事件回调
     */
    @Override
    public void onItemClick(View itemView, int position) {
        super.onItemClick(itemView,position);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties the menu passed in before the base call, leaving the toolbar's own menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected RecyclerView.Adapter createRecyclerAdapter() {
        // The base field cursorAdapter gets the inner adapter, while the returned GridGroupAdapter
        // lays it out in 2 columns.
        cursorAdapter = createAdapter();
        GridGroupAdapter gridGroup = new GridGroupAdapter(activity, 2, cursorAdapter);
        Resources res = activity.getResources();
        int winWidth = res.getDisplayMetrics().widthPixels;
        int padding = res.getDimensionPixelOffset(R.dimen.video_list_left_margin);
        int spacing = res.getDimensionPixelOffset(R.dimen.video_list_mid_margin);
        // Column width is the screen minus both side paddings and the middle gap, halved. For
        // example, a 1080 px screen with 30 padding and 20 spacing gives (1080 - 60 - 20) / 2 =
        // 500.
        int width = (winWidth - 2 * padding - spacing) / 2;
        gridGroup.setItemSize(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridGroup.setMargins(padding, 0, spacing, 0, spacing);
        return gridGroup;
    }

    @Override
    protected BaseCursorAdapter createAdapter() {
        videoAdapter = new VideoListAdapter(activity, null);
        return videoAdapter;
    }

    @Override
    protected boolean handleResponse(JSONObject data) {

        if(ApiClient.isSuccess(data)){
            // data is dereferenced directly, while a missing rows array leaves storage untouched.
            JSONArray rows = data.optJSONObject("data").optJSONArray("rows");
            int dataSize = rows != null ? rows.length() : 0;
            if(rows != null){
                ContentResolver resolver = activity.getContentResolver();
                ContentValues[] rowValues = new ContentValues[dataSize];

                JSONObject video;
                if(dataSize <= 0){
                    // Only an empty first page means no videos; an empty later page is the list's end.
                    if (page == 1) {
                    // Deletes every cached type 0 row, so the loader shows nothing behind the
                    // empty view.
                    activity.getContentResolver().delete(
                            ChunyuContract.VideoList.CONTENT_URI,
                            "type =? ",
                            new String[]{"0"}
                    );
                    showEmptyView();
                    }
                }else {
                    for (int i = 0; i < dataSize; i++) {
                        // Each row becomes one ContentValues, with fields renamed to the VideoList
                        // columns.
                        video = rows.optJSONObject(i);
                        ContentValues values = new ContentValues();
                        try {
                            values.put("video_id", video.optString("id"));
                            values.put("category_id", video.optString("category_id"));
                            values.put("title", video.optString("title"));
                            values.put("video_url", video.optString("url"));
                            values.put("video_length", video.optString("video_length"));
                            values.put("url", video.optString("icon_url"));
                            values.put("original", video.optString("original"));
                            values.put("view_number", video.optString("view_size"));
                            values.put("like_size", video.optString("like_size"));
                            values.put("created_at", video.optString("created_at"));
                            values.put("recommend", video.optString("recommend"));
                            values.put("type", "0");
                            // Only the first row of page 1 is marked first_page.
                            if (i == 0 && page == 1) {
                                values.put("first_page", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If an exception stops a row midway, its partly filled values are still
                        // inserted.
                        rowValues[i] = values;
                    }
                    if (resolver != null) {
                        // The whole page is written in one bulkInsert; the returned count is not
                        // used.
                        int result = resolver.bulkInsert(ChunyuContract.VideoList.CONTENT_URI, rowValues);
                        if (result > 0) {
                        }

                    }
                }


            }


        }



        return false;
    }

    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        // Feed pages hold 40 videos; the token is added only when logged in.
        params.put("size", String.valueOf(40));
        if (!TextUtils.isEmpty(UserSession.getToken())) {
            params.put("token", UserSession.getToken());
        }
        ApiClient.post(activity, "https://api.example/mei/api/v1/video/list_video", params, dataListener, false);
    }

    @Override
    protected void showEmptyView() {

        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            // Removes any click listener, so tapping the empty view does nothing.
            emptyView.setOnClickListener(null);
            emptyView.setState(EmptyView.State.NO_DATA, "暂无数据", R.drawable.ico_empty_message);
        }

    }

    @Override
    protected boolean shouldLoadFromNetwork(boolean dbData, boolean isLoadMore, long cacheTime) {
        // Always true, so every load also goes to the network.
        return true;
    }
}
