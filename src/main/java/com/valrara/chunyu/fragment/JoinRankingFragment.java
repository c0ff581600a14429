/*
 * Shows a ranking list with a header holding the user's name, store and avatar, which arrive as
 * fragment arguments. requestRanking asks the ranking endpoint for one page of size 5 and passes
 * the reply to the base class's responseListener. saveRankingRows writes at most five rows from a
 * successful reply into the RankingInfo content URI. The list reads that same URI through a
 * CursorLoader and shows the rows with RankingAdapter, wrapped in a three-column GridGroupAdapter.
 */
package com.valrara.chunyu.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.BaseCursorAdapter;
import com.support.libs.adapter.GridGroupAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.adapter.RankingAdapter;
import com.valrara.chunyu.provider.ChunyuContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinRankingFragment extends BaseCursorListFragment {

    private ImageView headImage;
    private TextView joinNameText;
    private TextView joinStoreText;
    private String joinName;
    private String joinStore;
    private String headUrl;


    /**
     * Bundle capacity 6 matches the six keys. tagId "3", load_id 3 and the layout id configure the
     * base list; join_name, join_store and head_url are read back in onCreate.
     */
    public static BaseCursorListFragment newInstance(String joinName,String joinStore,String headUrl) {
        JoinRankingFragment joinRankingFragment = null;
        if(null == joinRankingFragment) {
            joinRankingFragment =  new JoinRankingFragment();
            Bundle bundle = new Bundle(6);
            bundle.putString("tagId", String.valueOf(3));
            bundle.putInt("load_id", 3);
            bundle.putInt("layoutResId", R.layout.base_fragment_item_layout1);
            bundle.putString("join_name",joinName);
            bundle.putString("join_store",joinStore);
            bundle.putString("head_url",headUrl);
            joinRankingFragment.setArguments(bundle);
        }
        return joinRankingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any of these may be null; initHeader keeps the layout's own text when a value is empty.
        joinName = getArguments().getString("join_name");
        joinStore = getArguments().getString("join_store");
        headUrl = getArguments().getString("head_url");
    }

    @Override
    protected void initHeader(LayoutInflater inflater, View rootView) {
       // The header view is inflated without a parent and attached through
       // recyclerView.addHeaderView, so it scrolls with the list.
       View headerView =  inflater.inflate(R.layout.fragment_ranking_header_layout, null);
        joinNameText = (TextView)headerView.findViewById(R.id.join_info_name);
        joinStoreText = (TextView)headerView.findViewById(R.id.join_info_store);
        headImage = (ImageView)headerView.findViewById(R.id.iv_header);
        joinStoreText.setVisibility(View.VISIBLE);
        recyclerView.addHeaderView(headerView);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        // default_header is shown while the avatar loads.
        Glide.with(this).load(headUrl).placeholder(R.drawable.default_header).dontAnimate().into(headImage);
        if(!TextUtils.isEmpty(joinName))
            joinNameText.setText(joinName);
        if(!TextUtils.isEmpty(joinStore))
            joinStoreText.setText(joinStore);
    }

    /**
     * Nothing extra is done when the cursor arrives.
     */
    @Override
    protected void onCursorLoaded(Cursor cursor) {

    }

    @Override
    protected void requestRanking() {
        // page comes from the base class. "size" is 5, the same cap that saveRankingRows applies.
        Map<String, String> pMap = new HashMap();
        pMap.put("page", String.valueOf(page));
        pMap.put("size", "5");
        ApiClient.request(
                context, "https://api.example/mei/api/v1/activity/ranking", pMap,
                responseListener,
                false);
    }

    @Override
    protected Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every column with no selection and the default order.
        return new CursorLoader(context, ChunyuContract.RankingInfo.CONTENT_URI,
                null, null, null, null);
    }

    @Override
    protected RecyclerView.Adapter createRecyclerAdapter() {
        itemAdapter = createItemAdapter();
        // The 3 is the column count used for the item width below.
        GridGroupAdapter recyclerHeaderAdapter = new GridGroupAdapter(context, 3,
                itemAdapter);
        Resources res = context.getResources();
        int screenWidth = res.getDisplayMetrics().widthPixels;
        int margin = res
                .getDimensionPixelOffset(R.dimen.ranking_list_mid_margin);
        int lrMargin = res
                .getDimensionPixelOffset(R.dimen.ranking_list_left_margin);
        // The item width fits three items between the side margins and two inner gaps. Example:
        // 1080 px wide, lrMargin 30, margin 15 gives (1080 - 60 - 30) / 3 = 330.
        int itemWidth = (screenWidth - lrMargin * 2 - margin * 2) / 3;
        // Width is fixed to the computed value; height follows content.
        recyclerHeaderAdapter.setItemSize(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerHeaderAdapter.setMargins(lrMargin, 0, margin, 0, margin);
        return recyclerHeaderAdapter;
    }

    @Override
    protected BaseCursorAdapter createItemAdapter() {
        return new RankingAdapter(context, null);
    }

    @Override
    protected boolean saveRankingRows(JSONObject data) {
        boolean state = false;
        if (ApiClient.isSuccess(data)) {
            JSONArray rows = data.optJSONObject("data").optJSONArray("rows");
            int size = rows != null ? rows.length() : 0;
            if (size > 5) {
                size = 5;
            }
            if (rows != null) {
                ContentResolver cr = context.getContentResolver();
                ContentValues[] values = new ContentValues[size];
                if (size <= 0) {
                    showEmptyView();
                } else {
                    for (int i = 0; i < size; i++) {
                        JSONObject row = rows.optJSONObject(i);
                        ContentValues value = new ContentValues();
                        try {
                            // Server fields are renamed for the provider: score becomes points and
                            // head_image becomes head_url. Every row gets type "0".
                            value.put("name", row.optString("name"));
                            value.put("points", row.optString("score"));
                            value.put("head_url", row.optString("head_image"));
                            value.put("type", "0");
                            if (i == 0 && page == 1) {
                                // Only the first row of page 1 carries first_page = true.
                                value.put("first_page", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        values[i] = value;
                    }
                    if (cr != null) {
                        int inserts = cr.bulkInsert(
                                ChunyuContract.RankingInfo.CONTENT_URI, values);
                        if (inserts > 0) {
                            state = true;
                        }
                    }
                }
            }
        }
        return state;
    }

    @Override
    protected void showEmptyView() {
        // Shows a fixed "no data" message.
        showEmptyMessage("暂无数据");
    }
}
