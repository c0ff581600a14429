/*
 * When a dialog is dismissed, reads the per-user last watch timestamp and sets the per-user
 * start-count flag. If the elapsed time is over five minutes, it reports that time to
 * JoinStatusFragment.requestWatchVideo. Finally it resets the timestamp to 0.
 */
package com.valrara.chunyu.fragment;

import android.content.DialogInterface;

import com.valrara.chunyu.prefs.Prefs;
import com.valrara.chunyu.data.UserSession;

class WatchTimeDismissListener implements DialogInterface.OnDismissListener {

    /**
     * JoinStatusFragment对象的引用
     */
    final JoinStatusFragment fragment;

    WatchTimeDismissListener(JoinStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        long current = System.currentTimeMillis();
        long lastTime = Prefs.getLong(fragment.activity, "prefs_last_watch_time" + UserSession.getUserId(), 0L);
        Prefs.putBoolean(fragment.activity, "prefs_start_count_watch_time" + UserSession.getUserId(), true);
        // 0 = no playback tick since the last close: nothing was watched.
        if (lastTime > 0 && current - lastTime > 5 * 60 * 1000) {
            fragment.requestWatchVideo(current - lastTime);
        }
        // The reset happens whether or not anything was reported, so each span is counted at most
        // once.
        Prefs.putLong(fragment.activity, "prefs_last_watch_time" + UserSession.getUserId(), 0L);

    }
}
