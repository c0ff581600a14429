/*
 * Runs the player's timer work on the handler's thread. Message 0 from WatchTimeTimerTask records
 * watch time, and message 1 from ControlsHideTimerTask hides the controls.
 */
package com.valrara.chunyu.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.prefs.Prefs;

class PlayerHandler extends Handler {
    final JCVideoPlayer player;

    PlayerHandler(JCVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            // Time is counted only while playing.
            if (player.playState == JCVideoPlayer.STATE_PLAYING) {
                // The flag is kept per user id, so each user gets one start time.
                String spKey = "prefs_start_count_watch_time" + UserSession.getUserId();
                boolean firstWatch = Prefs.getBoolean(player.context, spKey, true);
                // On the first playing tick for a user, the current time is stored as the last
                // watch time and the flag is cleared, so later ticks never overwrite that start.
                if (firstWatch) {
                    Prefs.putBoolean(player.context, spKey, false);
                    Prefs.putLong(player.context, "prefs_last_watch_time" + UserSession.getUserId(), System.currentTimeMillis());
                }
                player.recordWatchTime();
            }
        } else if (msg.what == 1) {
            // The controls stay visible while the player is idle.
            if (player.playState != JCVideoPlayer.STATE_IDLE) {
                player.controlsLayout.setVisibility(View.INVISIBLE);
                player.coverView.setVisibility(View.VISIBLE);
                player.setTitleVisibility(View.INVISIBLE);
                player.loadingView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
