/*
 * Holds the single MediaPlayer shared by the video widgets, reached through getInstance. prepare
 * swaps in a fresh player for each URL and starts asynchronous preparation. The player then
 * reports to this object's listener methods, which pass events on to playbackCallback, so whoever
 * sets that field receives the events for the current video. Video dimensions are cached here when
 * the player reports a size change.
 */
package com.valrara.chunyu.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

/**
 * One shared player that forwards every MediaPlayer callback to playbackCallback's method of the
 * same name.
 */
class MediaPlayerHolder implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
    // 播放器
    public MediaPlayer mediaPlayer;
    public int bufferedPercent;
    // 视频尺寸
    public int videoWidth = 0, videoHeight = 0;
    // 单例对象
    private static MediaPlayerHolder instance = null;
    // 播放器接口回调
    public PlaybackCallback playbackCallback;
    public PlaybackCallback pendingCallback;

    public MediaPlayerHolder() {
        mediaPlayer = new MediaPlayer();
    }

    public static MediaPlayerHolder getInstance() {
        if (instance == null) {
            instance = new MediaPlayerHolder();
        }
        return instance;
    }

    public void prepare(Context context, String videoUrl) {
        // An empty URL does nothing, leaving the current player as it was.
        if (!TextUtils.isEmpty(videoUrl)) {
            try {
                // The old player is released before a new one is built, so any playback in
                // progress stops.
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(context, Uri.parse(videoUrl));
                // Listeners are set again because each prepare makes a new player instance.
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnVideoSizeChangedListener(this);
                // Returns at once; onPrepared below reports when playback can start.
                mediaPlayer.prepareAsync();
            } catch (IOException ex) {
                // A failed setDataSource is reported as a player error; the player stays unprepared.
                ex.printStackTrace();
                if (playbackCallback != null) playbackCallback.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (playbackCallback != null) playbackCallback.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (playbackCallback != null) playbackCallback.onCompletion();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (playbackCallback != null) playbackCallback.onBufferingUpdate(percent);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (playbackCallback != null) playbackCallback.onSeekComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (playbackCallback != null) playbackCallback.onError(what, extra);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Sizes are read from the player; they match the width and height arguments.
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        if (playbackCallback != null) playbackCallback.onVideoSizeChanged();
    }

    /**
     * Zero stands for an unknown size until the next size report.
     */
    public void resetVideoSize() {
        videoWidth = videoHeight = 0;
    }

    /**
     * Events from the shared player; the listener methods above call every method here except
     * onPlayRequested.
     */
    interface PlaybackCallback {

        void onPrepared();

        void onBufferingUpdate(int percent);

        void onError(int what, int extra);

        void onCompletion();

        void onSeekComplete();

        void onVideoSizeChanged();

        void onPlayRequested();
    }
}
