package com.valrara.chunyu.widget;

class PausePlaybackOnUiRunnable implements Runnable {
    final PausePlaybackRunnable pauseTask;

    PausePlaybackOnUiRunnable(PausePlaybackRunnable task) {
        this.pauseTask = task;
    }

    @Override
    public void run() {
        // Pauses the shared player and marks the state as 1.
        MediaPlayerHolder.getInstance().mediaPlayer.pause();
        pauseTask.player.playState = 1;
    }
}
