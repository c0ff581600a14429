package com.valrara.chunyu.widget;

class PausePlaybackOnUiRunnable implements Runnable {
    final PausePlaybackRunnable pauseTask;

    PausePlaybackOnUiRunnable(PausePlaybackRunnable task) {
        this.pauseTask = task;
    }

    @Override
    public void run() {
        // Pauses the shared player and marks the state as paused.
        MediaPlayerHolder.getInstance().mediaPlayer.pause();
        pauseTask.player.playState = JCVideoPlayer.STATE_PAUSED;
    }
}
