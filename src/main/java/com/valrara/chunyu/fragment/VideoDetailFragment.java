/*
 * Shows one video with its replies: a JCVideoPlayer above a RecyclerView with two header views for
 * view count and title, a like toggle in the toolbar, and a child InputFragment for posting
 * comments. requestData posts query_video for the current page. handleResponse fills the header
 * and sets the player URL once on page 1. It then bulk-inserts replies into ChunyuContract.Reply,
 * which the CursorLoader reads back for type 0 and this dataId. likeState links response parsing
 * to likeVideo and the like icon. For logged-out users it comes from a Prefs flag keyed
 * likeArticle plus dataId.
 */
package com.valrara.chunyu.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.support.libs.adapter.BaseCursorAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.utils.ScreenUtils;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.listener.ResponseListener;
import com.support.libs.widgets.EmptyView;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.activity.LoginActivity;
import com.valrara.chunyu.adapter.VideoReplyAdapter;
import com.valrara.chunyu.provider.ChunyuContract;
import com.valrara.chunyu.prefs.Prefs;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.util.CommonUtils;
import com.valrara.chunyu.widget.JCVideoPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailFragment extends BaseCursorListFragment implements InputFragment.OnCommitListener {

    /**
     * Creates the fragment through BaseCursorListFragment.createInstance with id 9, the given
     * video id and the detail layout.
     */
    public static BaseCursorListFragment newInstance(String videoId) {
        return createInstance(9, videoId, R.layout.fragment_video_detail_layout, new VideoDetailFragment());
    }

    /**
     * Fixed when the class loads; on KitKat and later the toolbar is padded down by the status bar
     * height.
     */
    private static final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    private VideoReplyAdapter replyAdapter;

    private TextView viewNumView, titleView;
    ImageView likeButton;
    private JCVideoPlayer videoPlayer;
    /**
     * Stays true until page 1 sets the player URL; while it is true, each response also rewrites
     * the view count.
     */
    private boolean needCoverUpdate = true;
    private InputFragment inputFragment;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * 0 means not liked and any other value means liked. It picks the like icon and decides which
     * state likeVideo asks for.
     */
    int likeState = 0;
    private View headerView;
    private View headerSecondView;
    private String videoUrl;
    private String videoId;
    private String videoTitle;
    private String coverUrl;
    View inputContainer;

    @Override
    protected void onItemSelected(Cursor data) {

    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Selects type 0 replies whose video_id equals dataId, which matches the rows
        // handleResponse writes with type 0.
        return new CursorLoader(
                activity,
                ChunyuContract.Reply.CONTENT_URI,
                null,
                "type=? AND video_id=? ",
                new String[]{"0", dataId},
                null
        );
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        if (null != toolbar) {

            // Turns on the fragment's options menu callback, where onCreateOptionsMenu clears the
            // menu.
            setHasOptionsMenu(true);
            if (isKitKat) {
                int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
                toolbar.setPadding(0, statusBarHeight, 0, 0);
            }
            toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
            toolbar.inflateMenu(R.menu.menu_main);
            // Both items of menu_main are fetched by index and hidden, so the menu needs at least
            // two items or getItem throws.
            MenuItem item2 = toolbar.getMenu().getItem(1);
            MenuItem item1 = toolbar.getMenu().getItem(0);
            item2.setVisible(false);
            item1.setVisible(false);

        }
        // The left toolbar image finishes the host activity.
        view.findViewById(R.id.toolbar_left_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The toolbar's right view is cast to ImageView and used as the like toggle.
        likeButton = (ImageView) view.findViewById(R.id.toolbar_right_text);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeVideo();
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        // Closes the keyboard and input panel each time the fragment stops.
        dismissInput();
    }


    /**
     * 点赞/取消赞
     */
    final void likeVideo() {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(UserSession.getToken())) {
            params.put("token", UserSession.getToken());
            // 这个状态是想改变后的状态
            params.put("state", likeState == 0 ? "1" : "0");
        } else {
            // When logged out, only a like can be sent, and only while the likeArticle flag for
            // this dataId is unset. With the flag set, the method returns without any request.
            if (Prefs.getBoolean(activity,"likeArticle" + dataId, false)) {
                return;
            } else {
                params.put("state", "1");
            }
        }
        // video_id is added in both the logged-in and the logged-out case.
        params.put("video_id", dataId);
        ApiClient.post(activity, "https://api.example/mei/api/v1/video/like_video", params, likeCallback, false);
    }

    // 点赞接口的网络回调
    public ResponseListener likeCallback = new LikeVideoResponseListener(this);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both release calls share one try block, so an exception from release skips releaseAll
        // and is only printed.
        if (videoPlayer != null) {
            try {
                videoPlayer.release();
                videoPlayer.releaseAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hideKeyboard();
    }

    private void hideKeyboard() {
        // peekDecorView returns null rather than creating the decor view, and the keyboard is then
        // left alone.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item from the menu passed in before the base call, so the screen relies on
        // the toolbar's own menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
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
        // Both headers are inflated without a parent, so layout params on their root views are not
        // applied.
        headerView = inflater.inflate(R.layout.header_video_layout, null);
        headerSecondView = inflater.inflate(R.layout.header_video_second_layout, null);
        emptyView.setVisibility(View.GONE);
        recyclerView.setClickable(true);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.default_list_bg));
        recyclerView.addHeaderView(headerView);
        recyclerView.addHeaderView(headerSecondView);

        videoPlayer = (JCVideoPlayer) view.findViewById(R.id.video_controller);
        tagLayout = (RelativeLayout) view.findViewById(R.id.rl_tag);
        tagLayout.setVisibility(View.GONE);
        videoPlayer.setVisibility(View.VISIBLE);
        // Starts with an empty URL and title; handleResponse supplies the real URL on page 1.
        videoPlayer.setUp("", "");
        videoPlayer.setOnStartClickListener(new VideoStartClickListener(this));
        viewNumView = (TextView) headerView.findViewById(R.id.tv_view_num);
        titleView = (TextView) headerView.findViewById(R.id.tv_title);

        inputContainer = view.findViewById(R.id.input_container);
        // InputFragment is added as a child into input_container. The commit runs asynchronously,
        // and the commit listener is set on the same instance right after it so that onCommit
        // reaches this fragment.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        inputFragment = InputFragment.newInstance();
        transaction.add(R.id.input_container, inputFragment);
        transaction.show(inputFragment);

        transaction.commit();
        inputFragment.setCommitListener(this);
        recyclerView.addOnScrollListener(new ReplyScrollListener(this));

    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
    }


    @Override
    protected BaseCursorAdapter createAdapter() {
        replyAdapter = new VideoReplyAdapter(activity, null);
        return replyAdapter;
    }

    @Override
    protected boolean handleResponse(JSONObject data) {
        // Code 0 fills the header and stores the replies. Code 9 means the video was deleted: it
        // shows a toast and finishes the activity. Any other code does nothing.
        int code = data.optJSONObject("result").optInt("code");
        if(code == 0){
            JSONArray rows = data.optJSONObject("data").optJSONObject("reply").optJSONArray("rows");
            JSONObject video = data.optJSONObject("data").optJSONObject("video");
            if(video != null){
                videoId = video.optString("id");
                videoTitle = video.optString("title");
                videoUrl = video.optString("url");
                String viewCount = video.optString("view_size");
                String likeCount = video.optString("like_size");
                coverUrl = video.optString("icon_url");
                String publishTime = video.optString("created_at");
                // When logged in, like state comes from the server's is_like. When logged out, it
                // comes from the local likeArticle flag: 1 if set, else 0.
                if(!TextUtils.isEmpty(UserSession.getToken())){
                    likeState = video.optInt("is_like");
                }else {
                    likeState = Prefs.getBoolean(activity, "likeArticle" + dataId, false) ? 1:0;
                }
                if(viewNumView != null && needCoverUpdate){
                    // Counts of 10000 or more display as 10k+. For example, 23456 shows 10k+ and
                    // 9999 shows 9999.
                    if(CommonUtils.parseViewCount(viewCount) >= 10000){
                        viewNumView.setText("10k+");
                    }else {
                        viewNumView.setText(viewCount);
                    }

                }
                // The URL is set only once and only from page 1, so later reply pages leave the
                // player alone.
                if(videoPlayer != null && page == 1 && needCoverUpdate){
                    needCoverUpdate = false;
                    videoPlayer.setUp(videoUrl, "");
                }

                if (likeButton != null) {
                    likeButton.setImageResource(likeState == 0 ? R.drawable.icon_video_unlike : R.drawable.icon_video_like);
                }
                if(titleView != null){
                    titleView.setText(videoTitle);
                }

            }
            // Missing rows give size 0, and an empty array also writes nothing, so replies already
            // stored stay in place.
            int dataSize = rows != null ? rows.length() : 0;
            if(rows != null){
                ContentResolver resolver = activity.getContentResolver();
                ContentValues[] rowValues = new ContentValues[dataSize];

                JSONObject reply;
                if(dataSize > 0){
                    for (int i = 0; i < dataSize; i++) {
                        reply = rows.optJSONObject(i);
                        ContentValues values = new ContentValues();
                        try {
                            values.put("reply_id", reply.optString("id"));
                            JSONObject userObject = reply.optJSONObject("user");
                            if(userObject != null){
                                values.put("user_id", userObject.optString("id"));
                                values.put("user_name", userObject.optString("nickname"));
                                values.put("header_url", userObject.optString("head_image"));
                            }
                            values.put("video_id", reply.optString("video_id"));
                            values.put("floor", reply.optString("floor"));
                            values.put("created_at", reply.optString("created_at"));
                            String content = reply.optString("content");
                            // Content containing text is parsed as a JSON object with a text
                            // field, the shape onCommit posts. For example, {"text":"hi"} stores
                            // hi. Content that fails to parse is stored raw.
                            if(content.contains("text")){
                                try {
                                    JSONObject text = new JSONObject(content);
                                    values.put("reply_content", text.optString("text"));
                                } catch (JSONException e) {
                                    // plain text that merely contains the word
                                    values.put("reply_content", content);
                                }
                            }else {
                                values.put("reply_content", reply.optString("content"));
                            }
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
                        int result = resolver.bulkInsert(ChunyuContract.Reply.CONTENT_URI, rowValues);
                        if (result > 0) {
                        }

                    }
                }
            }
        }else if(code == 9){
            ToastUtils.show(activity, "视频已删除");
            getActivity().finish();
        }

        return false;
    }


    @Override
    protected boolean shouldLoadFromNetwork(boolean dbData, boolean isLoadMore, long cacheTime) {
        // Always true, so every load also goes to the network, whatever the cache holds.
        return true;
    }

    @Override
    protected void requestData() {
        // The token is added only when logged in. Pages hold 20 replies, and page comes from the
        // base class.
        Map<String, String> params = new HashMap<String, String>();
        if(!TextUtils.isEmpty(UserSession.getToken())){
            params.put("token", UserSession.getToken());
        }
        params.put("video_id", dataId);
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(20));
        ApiClient.post(activity, "https://api.example/mei/api/v1/video/query_video", params, dataListener, false);
    }

    @Override
    protected void showEmptyView() {

        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            // Along with the empty state, the player is hidden.
            emptyView.setState(EmptyView.State.NO_DATA, "找不到界面了，请点击返回", R.drawable.empty_view_no_return_data);
        }
        if(videoPlayer != null){
            videoPlayer.setVisibility(View.GONE);
        }

    }

    /**
     * 提交评论
     *
     * @param textInput    文本框输入的内容
     */
    @Override
    public void onCommit(String textInput, String photoUrl, String emotionInput) {
        // Only the text is checked and sent; photoUrl and emotionInput are not read. When logged
        // in, the text is wrapped as a JSON object under text. When logged out, the input is
        // dismissed and LoginActivity opens with is_from_inside true.
        if (TextUtils.isEmpty(textInput)) {
            ToastUtils.show(activity, "请输入点什么吧");
        } else {
            if (!TextUtils.isEmpty(UserSession.getToken())) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", UserSession.getToken());
                params.put("video_id", dataId);
                JSONObject json = new JSONObject();
                try {
                    json.put("text", textInput);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("content", json.toString());
                ApiClient.post(activity, "https://api.example/mei/api/v1/video/comment_video", params, commentCallback, false);
            } else {
                dismissInput();
                startActivity(new Intent(activity, LoginActivity.class).putExtra("is_from_inside", true));
            }

        }
    }

    /**
     * Returns hidePanel's result, or false before initViews has created the InputFragment.
     */
    public boolean dismissInput() {
        boolean dismiss = false;
        if (inputFragment != null) {
            inputFragment.hideKeyboard();
            dismiss = inputFragment.hidePanel();
        }
        return dismiss;
    }

    public ResponseListener commentCallback = new CommentVideoResponseListener(this);

    /**
     * Set and hidden in initViews.
     */
    RelativeLayout tagLayout;

}
