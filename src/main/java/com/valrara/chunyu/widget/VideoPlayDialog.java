package com.valrara.chunyu.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Full-screen dialog that plays the course video and tells its listener the watched time (ms) when
 * the video has played to its end.
 */
public class VideoPlayDialog extends Dialog {
    private final JCVideoPlayer player;

    public VideoPlayDialog(Context context, OnCommitListener listener, String videoPath) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Built with the caller's Activity, not the dialog's themed context: the player's pause
        // runs through that Activity (PausePlaybackRunnable).
        player = new JCVideoPlayer(context);
        player.setUp(videoPath, "");
        player.commitListener = listener;
        setContentView(player);
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.release();
    }

    public interface OnCommitListener {
        void onCommit(long time);
    }

    public interface OnJoinDialogListener {
    }
}
