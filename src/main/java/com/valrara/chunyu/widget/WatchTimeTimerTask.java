/*
 * Timer task that asks the player's handler, with message 0, to count watch time while playing.
 */
package com.valrara.chunyu.widget;

import java.util.TimerTask;

class WatchTimeTimerTask extends TimerTask {
    /**
     * 统计观看时长的任务
     */

    final JCVideoPlayer player;

    WatchTimeTimerTask(JCVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // Goes through the handler so recording runs on the handler's thread rather than the timer
        // thread.
        player.handler.sendEmptyMessage(0);
    }
}
