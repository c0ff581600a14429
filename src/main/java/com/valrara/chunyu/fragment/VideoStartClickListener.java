package com.valrara.chunyu.fragment;

import android.view.View;

/**
 * A video starts loading: close the comment keyboard and emoji panel.
 */
class VideoStartClickListener implements View.OnClickListener {
    final VideoDetailFragment fragment;

    VideoStartClickListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismissInput();
    }
}
