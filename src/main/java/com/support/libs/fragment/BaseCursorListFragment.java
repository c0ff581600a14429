package com.support.libs.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.support.libs.R;
import com.support.libs.adapter.BaseCursorAdapter;
import com.support.libs.adapter.ItemClickSupport;
import com.support.libs.volley.listener.ResponseListener;
import com.support.libs.widgets.EmptyView;
import com.support.libs.widgets.MyRecyclerView;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list page over a local table: a CursorLoader on the subclass's query fills the list, and pages
 * requested from the server (through the subclass's request hook and {@link #responseListener}) are
 * stored by its parse hook, which makes the loader reload. Page 1 is requested at the start and on
 * refresh(), the next page when the list is scrolled to its end.
 * Several hooks have two or three spellings; the subclass overrides whichever it uses.
 */
public abstract class BaseCursorListFragment extends BaseFragment implements ItemClickSupport.OnItemClickListener {

    protected MyRecyclerView recyclerView;
    /** The same view as recyclerView. */
    protected MyRecyclerView listView;
    protected EmptyView emptyView;
    /** The adapter the loaded cursor goes to: cursorAdapter, or itemAdapter when that one is unset. */
    protected BaseCursorAdapter cursorAdapter;
    protected BaseCursorAdapter itemAdapter;
    /** Hands each reply to the parse hook; the same listener under three names. */
    protected ResponseListener responseListener = new ListResponseListener();
    protected ResponseListener loadListener = responseListener;
    protected ResponseListener dataListener = responseListener;
    /** Page to request, from 1. */
    protected int page = 1;
    /** The "tagId" argument. */
    protected String dataId;

    private int loadId;
    private SwipeRefreshLayout refreshLayout;
    private boolean loading;
    private boolean hasMore = true;
    private long loadTime;

    protected static BaseCursorListFragment create(int loadId, String tagId, int layoutResId, BaseCursorListFragment f) {
        Bundle args = new Bundle(3);
        args.putInt("load_id", loadId);
        args.putString("tagId", tagId);
        args.putInt("layoutResId", layoutResId);
        f.setArguments(args);
        return f;
    }

    protected static BaseCursorListFragment createInstance(int loadId, String tagId, int layoutResId, BaseCursorListFragment f) {
        return create(loadId, tagId, layoutResId, f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadId = getArguments().getInt("load_id");
        dataId = getArguments().getString("tagId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        recyclerView = listView = (MyRecyclerView) root.findViewById(R.id.recycler_view);
        emptyView = (EmptyView) root.findViewById(R.id.empty_view);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);
        // Tapping the empty view tries again.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });
        }
        initViews(inflater, root);
        initHeader(inflater, root);
        initListView(inflater, root);
        recyclerView.setAdapter(createRecyclerAdapter());
        recyclerView.setOnItemClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy > 0 && !loading && hasMore && !view.canScrollVertically(1)) {
                    page++;
                    request();
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /** Starts the loader and requests page 1. */
    protected void initData() {
        getLoaderManager().initLoader(loadId, null, new CursorCallbacks());
        request();
    }

    /** Requests page 1 again. */
    public void refresh() {
        page = 1;
        request();
    }

    private void request() {
        BaseCursorAdapter adapter = adapter();
        if (shouldLoadFromNetwork(adapter != null && adapter.getItemCount() > 0, page > 1, loadTime)) {
            loading = true;
            requestData();
        }
    }

    private BaseCursorAdapter adapter() {
        return cursorAdapter != null ? cursorAdapter : itemAdapter;
    }

    protected void initHeader(LayoutInflater inflater, View root) {
    }

    protected void initListView(LayoutInflater inflater, View root) {
    }

    protected Loader<Cursor> createLoader(int id, Bundle args) {
        return onCreateLoader(id, args);
    }

    protected Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    protected BaseCursorAdapter createAdapter() {
        return createItemAdapter();
    }

    protected BaseCursorAdapter createItemAdapter() {
        return null;
    }

    /** The adapter set on the list; by default the cursor adapter itself. */
    protected RecyclerView.Adapter createRecyclerAdapter() {
        cursorAdapter = itemAdapter = createAdapter();
        return cursorAdapter;
    }

    /** Called with each loaded cursor, after it went to the adapter. */
    protected void onCursorLoaded(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /** Sends the request for {@link #page}, answered to {@link #responseListener}. */
    protected void requestData() {
        requestRanking();
    }

    protected void requestRanking() {
    }

    /** Stores the rows of a reply; true when rows were stored. */
    protected boolean parseResponse(JSONObject response) {
        return handleResponse(response);
    }

    protected boolean handleResponse(JSONObject response) {
        return saveRankingRows(response);
    }

    protected boolean saveRankingRows(JSONObject response) {
        return false;
    }

    /** Asked before each request: dbData = the list has rows, cacheTime = time of the last reply. */
    protected boolean shouldLoadFromNetwork(boolean dbData, boolean isLoadMore, long cacheTime) {
        return true;
    }

    /** Asked after each reply: may the next page be requested at the end of the list. */
    protected boolean canLoadMore(boolean success, boolean isEmpty, long page) {
        return success && !isEmpty;
    }

    @Override
    public void onItemClick(View view, int position) {
        BaseCursorAdapter adapter = adapter();
        Cursor cursor = adapter == null ? null : adapter.getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            onItemClick(cursor);
            onItemSelected(cursor);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    /** The tapped row, the cursor moved to it. */
    protected void onItemClick(Cursor cursor) {
    }

    protected void onItemSelected(Cursor cursor) {
    }

    protected void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    protected void showEmptyMessage(String text) {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(EmptyView.State.NO_DATA, text, R.drawable.ico_empty_message);
    }

    protected void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    /** Rows in a reply: "data" when it is an array, else the "rows" array in it or in one of its objects. */
    private static int rowCount(JSONObject response) {
        Object data = response == null ? null : response.opt("data");
        if (data instanceof JSONObject) {
            JSONObject object = (JSONObject) data;
            data = object.opt("rows");
            for (Iterator<String> keys = object.keys(); data == null && keys.hasNext(); ) {
                JSONObject child = object.optJSONObject(keys.next());
                data = child == null ? null : child.opt("rows");
            }
        }
        return data instanceof JSONArray ? ((JSONArray) data).length() : 0;
    }

    private void finishLoading() {
        loading = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private class ListResponseListener implements ResponseListener {
        @Override
        public void onResponse(JSONObject response, Map<String, String> params) {
            finishLoading();
            loadTime = System.currentTimeMillis();
            parseResponse(response);
            hasMore = canLoadMore(true, rowCount(response) == 0, page);
        }

        @Override
        public void onError(String message) {
            finishLoading();
            hasMore = canLoadMore(false, true, page);
            BaseCursorAdapter adapter = adapter();
            if (adapter == null || adapter.getItemCount() == 0) {
                showEmptyView();
            }
        }
    }

    private class CursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return createLoader(id, args);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            BaseCursorAdapter adapter = adapter();
            if (adapter != null) {
                adapter.swapCursor(data);
            }
            onCursorLoaded(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            BaseCursorAdapter adapter = adapter();
            if (adapter != null) {
                adapter.swapCursor(null);
            }
        }
    }
}
