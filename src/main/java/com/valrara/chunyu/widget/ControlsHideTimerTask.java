/*
 * Timer task that asks the player's handler, with message 1, to hide the playback controls.
 */
package com.valrara.chunyu.widget;

import java.util.TimerTask;

class ControlsHideTimerTask extends TimerTask {
    /**
     * 隐藏控制栏的定时任务
     */

    final JCVideoPlayer player;

    ControlsHideTimerTask(JCVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // Goes through the handler so the views change on the handler's thread, not on the timer
        // thread.
        player.handler.sendEmptyMessage(1);
    }
}
