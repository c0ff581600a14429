/*
 * Lists point tasks from the Task content provider through a CursorLoader and fills that provider
 * from the server. requestData posts the token, current page and a page size of 20 with the base
 * class's loadListener. parseResponse turns the response's "data" array into rows and bulk-inserts
 * them. The list therefore refreshes through the loader, not directly from the response. The
 * adapter receives this fragment as its PointTaskListener.
 */
package com.valrara.chunyu.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;

import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.adapter.PointTaskAdapter;
import com.valrara.chunyu.provider.ChunyuContract;
import com.valrara.chunyu.data.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分任务列表fragment
 * */
public class PointTaskFragment extends BaseCursorListFragment implements PointTaskAdapter.PointTaskListener {

    protected ResponseListener responseListener = new PointTaskResponseListener(this);

    /**
     * Supplies a null tagId, load id 2 and the list layout as arguments; the Bundle capacity of 3
     * matches the three keys.
     */
    public static BaseCursorListFragment newInstance() {
        BaseCursorListFragment mFragment = new PointTaskFragment();
        Bundle mBundle = new Bundle(3);
        mBundle.putString("tagId", null);
        mBundle.putInt("load_id", 2);
        mBundle.putInt("layoutResId", R.layout.base_fragment_item_layout1);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {

        // Queries the whole Task table with no selection or sort order, so the rows appear in the
        // provider's default order.
        return new android.support.v4.content.CursorLoader(context, ChunyuContract.Task.CONTENT_URI,null ,null,null,null);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initListView(LayoutInflater inflater, View view) {

        // The header is inflated with no parent, so the layout_ attributes on its root are
        // ignored.
        View headView = inflater.inflate(R.layout.fragment_task_head_layout,null);
        listView.addHeaderView(headView);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onItemClick(Cursor cursor) {

    }

    /**
     * Returns true whatever the outcome, so a failed or empty page is never reported as the last
     * one.
     */
    @Override
    protected boolean canLoadMore(boolean success, boolean isEmpty, long page) {
        return true ;
    }

    @Override
    protected com.support.libs.adapter.BaseCursorAdapter createAdapter() {
        PointTaskAdapter adapter = new PointTaskAdapter(context, null);
        adapter.setListener(this);
        return adapter;
    }

    /**
     * Maps task_id to id, times to current_times and status to status. Only the first row of each
     * batch gets update=true; for three tasks, values[0] has the flag and values[1] and values[2]
     * do not. The method returns true only when the bulk insert reports at least one row, so an
     * empty array gives false. A missing "data" key makes optJSONArray return null, and the
     * resulting exception is caught and also gives false.
     */
    @Override
    protected boolean parseResponse(JSONObject result) {
        try {
            ContentResolver resolver = context.getContentResolver();
            JSONArray jsonArray = result.optJSONArray("data");
            int len = jsonArray.length();
            if(len > 0){
                //返回的数据长度大于0
                ContentValues[] values = new ContentValues[len];
                for (int i = 0; i < len; i++) {

                    JSONObject object = jsonArray.optJSONObject(i);
                    ContentValues value = new ContentValues();
                    value.put("id", object.optString("task_id"));
                    value.put("current_times", object.optString("times"));
                    value.put("status", object.optString("status"));
                    if(i == 0){
                        value.put("update", true);
                    }
                    values[i] = value;
                }
                if (resolver != null && resolver.bulkInsert(ChunyuContract.Task.CONTENT_URI, values) > 0) {
                    //保存本地成功
                    return true;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
        return false;
    }

    @Override
    protected void requestData() {

        Map<String,String> params = new HashMap<String, String>();
        params.put("token", UserSession.getToken());
        params.put("page",String.valueOf(page));
        params.put("size","20");
        ApiClient.post(context, "https://api.example/mei/api/v1/task/list_user_task.json", params, loadListener, false);
    }

    /**
     * Intentionally empty, so this list shows no empty-state view.
     */
    @Override
    protected void showEmptyView() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
