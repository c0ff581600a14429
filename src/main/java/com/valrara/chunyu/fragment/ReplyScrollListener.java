/*
 * Ties the comment bar's visibility to the scroll direction of the video's reply list.
 */
package com.valrara.chunyu.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Scrolling down the replies hides the comment bar, scrolling up shows it again.
 */
class ReplyScrollListener extends RecyclerView.OnScrollListener {
    final VideoDetailFragment fragment;

    ReplyScrollListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The visibility check makes the hide run once, not on every downward scroll event; dy of
        // 0 changes nothing.
        if (dy > 0 && fragment.inputContainer.getVisibility() == View.VISIBLE) {
            fragment.dismissInput();
            // The input is closed before its container is hidden.
            fragment.inputContainer.setVisibility(View.GONE);
        } else if (dy < 0) {
            fragment.inputContainer.setVisibility(View.VISIBLE);
        }
    }
}
