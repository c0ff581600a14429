/*
 * Shows the home screen: a banner header above a cached, paged list of forum topics.
 * RowsListFragment keeps the topics in the ForumItem table through requestData and toValues, and
 * ForumAdapter shows them. A tap on a topic opens its article page.
 */
package com.valrara.chunyu.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.support.libs.adapter.BaseCursorAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.widgets.MyImageSwitcher;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.activity.ArticleDetailActivity;
import com.valrara.chunyu.adapter.ForumAdapter;
import com.valrara.chunyu.provider.ChunyuContract;
import com.valrara.chunyu.widget.BannerController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页fragment：主banner + 论坛话题列表
 */
public class HomeForumFragment extends RowsListFragment {

    public static BaseCursorListFragment newInstance() {
        // Built through create with 3 as both its number and its string form, over the layout with
        // the list.
        return create(3, String.valueOf(3), R.layout.fragment_home_forum_layout, new HomeForumFragment());
    }

    @Override
    Uri rowsUri() {
        return ChunyuContract.ForumItem.CONTENT_URI;
    }

    @Override
    protected void initListView(LayoutInflater inflater, View view) {
        // Inflated against listView without attaching, so the header gets the list's layout params
        // before it is added.
        View header = inflater.inflate(R.layout.home_forum_banner_layout, listView, false);
        listView.addHeaderView(header);
        // Cached banners show at once; the "main" banners are place "1".
        MyImageSwitcher banner = (MyImageSwitcher) header.findViewById(R.id.forum_banner);
        new BannerController(banner, "1", context).loadBanners("1", false);
    }

    @Override
    protected BaseCursorAdapter createAdapter() {
        return new ForumAdapter(context, null);
    }

    /**
     * Opens the topic's article page. ArticleDetailActivity answers 1 on back, on which MainActivity
     * refreshes this list.
     */
    @Override
    protected void onItemClick(Cursor data) {
        // getColumnIndex gives -1 for an unknown column. Both columns are present because the
        // loader requests all columns (null projection) and toValues stores them.
        String url = data.getString(data.getColumnIndex("web_url"));
        String forumId = data.getString(data.getColumnIndex("forum_id"));
        // Request code 1 is the code whose result MainActivity uses to refresh.
        startActivityForResult(new Intent(context, ArticleDetailActivity.class)
                .putExtra("url", url).putExtra("article_id", forumId), 1);
    }

    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        // Pages hold 20 topics, the same as the other lists.
        params.put("size", "20");
        ApiClient.post(context, "http://api.example/mei/api/v1/forum/list_forum", params, loadListener, false);
    }

    @Override
    ContentValues toValues(JSONObject forum) {
        ContentValues value = new ContentValues();
        value.put("forum_id", forum.optString("forum_id"));
        value.put("type", forum.optString("type"));
        value.put("title", forum.optString("title"));
        value.put("content", forum.optString("content"));
        value.put("web_url", forum.optString("web_url"));
        value.put("url", forum.optString("url"));
        // Counts and created_at are stored as the reply's strings, unlike the epoch-long times of
        // the feedback lists.
        value.put("view_number", forum.optString("view_number"));
        value.put("like_number", forum.optString("like_number"));
        value.put("category_id", forum.optString("category_id"));
        value.put("created_at", forum.optString("created_at"));
        return value;
    }

    @Override
    protected void showEmptyView() {
        // Shown when page 1 comes back empty and the ForumItem table has been cleared.
        showEmptyMessage("暂无话题");
    }
}
