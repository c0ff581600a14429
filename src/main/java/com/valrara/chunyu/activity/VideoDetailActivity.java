/*
 * Hosts VideoDetailFragment for the video id given in the intent extras. While creating the
 * fragment, it marks that video's notification messages as read for the current user. Back presses
 * are first offered to the fragment to close its input.
 */
package com.valrara.chunyu.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.chunyu.R;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.fragment.VideoDetailFragment;
import com.valrara.chunyu.provider.ChunyuContract.MessageNotify;

public class VideoDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        // The intent must carry extras; an empty id skips markRead but is still passed to the
        // fragment.
        String videoId = getIntent().getExtras().getString("id");
        markRead(videoId);
        return VideoDetailFragment.newInstance(videoId);
    }

    private void markRead(String videoId) {
        /*
         * 阅读后设置消息状态
         */
        if(!TextUtils.isEmpty(videoId)){
            try {
                ContentValues value = new ContentValues(1);
                // Clears is_new on the matching MessageNotify rows; if no row matches, nothing
                // changes.
                value.put("is_new", 0);
                // Rows must match system_type 2, this video id and the current user id, so other
                // users' rows and other message kinds stay untouched.
                getContentResolver().update(
                        MessageNotify.CONTENT_URI, value,
                        "system_type =? AND type_id =? AND userId =? ",
                        new String[] { String.valueOf(2), videoId, UserSession.getUserId()});
            } catch (Exception e) {
                // Failures are printed and do not stop the fragment from being created.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_without_title_layout;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        if(mFragment != null && mFragment instanceof VideoDetailFragment) {
            // super.onBackPressed runs only when the fragment's dismissInput returns false.
            if(!((VideoDetailFragment)mFragment).dismissInput()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
