/*
 * Pauses the shared player from any thread by posting PausePlaybackOnUiRunnable to the UI thread
 * of the player's Activity.
 */
package com.valrara.chunyu.widget;

import android.app.Activity;

class PausePlaybackRunnable implements Runnable {
    final JCVideoPlayer player;

    PausePlaybackRunnable(JCVideoPlayer player) {
        this.player = player;
    }

    /**
     * The player's context must be an Activity, or the cast throws.
     */
    @Override
    public void run() {
        ((Activity) player.getContext()).runOnUiThread(new PausePlaybackOnUiRunnable(this));
    }
}
