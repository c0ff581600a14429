/*
 * Shows the logged-in user's own feedback as a cached, paged list. RowsListFragment stores the
 * pages in the Feedback table: requestData asks for one page of type "0" feedback, toValues turns
 * each reply row into a table row tagged with the current user id, and FeedbackAdapter shows the
 * table through the loader.
 */
package com.valrara.chunyu.fragment;

import android.content.ContentValues;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.support.libs.adapter.BaseCursorAdapter;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.adapter.FeedbackAdapter;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.provider.ChunyuContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的反馈记录fragment
 */
public class HistoryRecordFragment extends RowsListFragment {

    public static Fragment newInstance() {
        // Built like the other lists, with 5 as both its number and its string form, over the
        // plain item layout.
        return create(5, String.valueOf(5), R.layout.base_fragment_item_layout1, new HistoryRecordFragment());
    }

    @Override
    Uri rowsUri() {
        return ChunyuContract.Feedback.CONTENT_URI;
    }

    @Override
    protected BaseCursorAdapter createAdapter() {
        // The adapter starts without a cursor, and the loader over the Feedback table supplies
        // one.
        return new FeedbackAdapter(context, null);
    }

    /**
     * The user's own feedback is type "0" and needs the token.
     */
    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "0");
        params.put("token", UserSession.getToken());
        // Page 1 makes RowsListFragment replace the cached rows; later pages add to them.
        params.put("page", String.valueOf(page));
        params.put("size", "20");
        ApiClient.post(context, "https://api.example/mei/api/v1/feedback/list_feedback", params, loadListener, false);
    }

    @Override
    ContentValues toValues(JSONObject feedback) {
        ContentValues value = new ContentValues();
        value.put("feedback_id", feedback.optString("id"));
        // user_id comes from the session, not from the reply, so each row belongs to whoever is
        // logged in when it is stored.
        value.put("user_id", UserSession.getUserId());
        value.put("problem", feedback.optString("text"));
        value.put("answer", feedback.optString("answer"));
        value.put("status", feedback.optString("status"));
        // Times are epoch ms; 0 hides the date.
        value.put("created_at", feedback.optLong("created_at"));
        value.put("reply_at", feedback.optLong("reply_at"));
        return value;
    }

    @Override
    protected void showEmptyView() {
        // Shown when page 1 has no rows, after the Feedback table has been emptied.
        showEmptyMessage("暂无反馈记录");
    }
}
