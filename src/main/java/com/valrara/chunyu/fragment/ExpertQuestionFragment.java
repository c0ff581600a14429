/*
 * Shows the public expert questions as a cached, paged list with a toolbar button for asking.
 * RowsListFragment drives the data: requestData asks for one page, parseResponse turns each reply
 * row into values through toValues and stores them in the SocialQuestion table, and the loader
 * over that table feeds ExpertQuestionAdapter.
 */
package com.valrara.chunyu.fragment;

import android.content.ContentValues;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.support.libs.adapter.BaseCursorAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.adapter.ExpertQuestionAdapter;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.provider.ChunyuContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 专家问答fragment：公开提问列表，工具栏提问按钮
 */
public class ExpertQuestionFragment extends RowsListFragment {

    /**
     * Built through RowsListFragment's create with 12 as both its number and its string form, over
     * the layout that holds the toolbar.
     */
    public static BaseCursorListFragment newInstance() {
        return create(12, String.valueOf(12), R.layout.fragment_expert_question_layout, new ExpertQuestionFragment());
    }

    @Override
    Uri rowsUri() {
        return ChunyuContract.SocialQuestion.CONTENT_URI;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        initToolbar(view);
    }

    private void initToolbar(View view) {
        // The toolbar's own title is blanked so that only toolbar_title shows the screen name.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setHasOptionsMenu(true);
        TextView titleView = (TextView) view.findViewById(R.id.toolbar_title);
        toolbar.inflateMenu(R.menu.menu_main);
        // Item 0 is the ask button; item 1 is not used here.
        MenuItem itemAdd = toolbar.getMenu().getItem(0);
        itemAdd.setTitle("提问");
        itemAdd.setOnMenuItemClickListener(new AskMenuClickListener(this));
        toolbar.getMenu().getItem(1).setVisible(false);
        titleView.setText("专家问答");
    }

    @Override
    protected BaseCursorAdapter createAdapter() {
        // The adapter starts without a cursor; the loader over rowsUri supplies one.
        return new ExpertQuestionAdapter(context, null);
    }

    /**
     * Public questions are the feedback of type "1"; the token is optional.
     */
    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        // page is the list's current page. RowsListFragment treats page 1 as a full replacement of
        // the cached rows.
        params.put("page", String.valueOf(page));
        params.put("size", "20");
        // An empty or null token is left out of the request instead of being sent empty.
        if (!TextUtils.isEmpty(UserSession.getToken())) {
            params.put("token", UserSession.getToken());
        }
        ApiClient.post(context, "https://api.example/mei/api/v1/feedback/list_feedback", params, loadListener, false);
    }

    @Override
    ContentValues toValues(JSONObject question) {
        ContentValues value = new ContentValues();
        // optString gives "" and optLong gives 0 for a missing field, so a question with missing
        // fields still becomes a row.
        value.put("question_id", question.optString("id"));
        value.put("question", question.optString("text"));
        value.put("answer", question.optString("answer"));
        // Times are epoch ms; an unanswered question has reply_at 0, which hides the answer block.
        value.put("question_time", question.optLong("created_at"));
        value.put("answer_time", question.optLong("reply_at"));
        // The creation time is stored twice, as question_time and as created_at.
        value.put("created_at", question.optLong("created_at"));
        return value;
    }

    @Override
    protected void showEmptyView() {
        // RowsListFragment calls this when page 1 comes back with no rows, after it has emptied
        // the table.
        showEmptyMessage("暂无问答");
    }
}
