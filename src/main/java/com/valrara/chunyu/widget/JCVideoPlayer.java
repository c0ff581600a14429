/*
 * Plays one video at a time through the process-wide MediaPlayerHolder. A start tap runs prepare,
 * which takes the shared player by becoming its playbackCallback and sends the previous owner back
 * to idle. The holder's callbacks then move playState from 0 to 2, and from there to 3 or 5. Watch
 * time is summed from elapsedRealtime deltas at every pause, tick and completion, and handed to
 * commitListener at the end. release and surfaceCreated only touch the MediaPlayer while this view
 * is its current callback.
 */
package com.valrara.chunyu.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.support.libs.utils.ToastUtils;
import com.support.libs.widgets.CustomDialog;
import com.valrara.chunyu.R;
import com.valrara.chunyu.util.CommonUtils;

import java.util.Timer;

/**
 * Video view over the shared MediaPlayerHolder: start/pause button, seek bar and times, a loading
 * spinner, and a cover that brings the hidden controls back. While playing, a Timer sends
 * message 0 (watch-time tick) every second and message 1 (hide the controls) once to PlayerHandler.
 */
public class JCVideoPlayer extends FrameLayout implements MediaPlayerHolder.PlaybackCallback,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {
    // playState: 0 preparing, 1 paused, 2 playing, 3 completed, 4 idle, 5 error
    static final int STATE_PREPARING = 0, STATE_PAUSED = 1, STATE_PLAYING = 2, STATE_COMPLETED = 3,
            STATE_IDLE = 4, STATE_ERROR = 5;
    /**
     * Both are in milliseconds: the watch-time task fires after 1 s and then every 1 s, and the
     * hide task fires once, 2.5 s after it is scheduled.
     */
    private static final long TICK = 1000, HIDE_DELAY = 2500;

    Context context;
    Handler handler = new PlayerHandler(this);
    /**
     * Starting idle makes the first start tap go to prepare rather than resume.
     */
    int playState = STATE_IDLE;
    View controlsLayout, coverView, loadingView;
    /** Told the watched time when the video has played to its end (VideoPlayDialog). */
    VideoPlayDialog.OnCommitListener commitListener;

    private ImageView startButton;
    private TextView titleView, currentView, totalView;
    private SeekBar seekBar;
    private FrameLayout surfaceContainer;
    private ResizeSurfaceView surfaceView;
    private OnClickListener startClickListener;
    private Timer timer;
    private ControlsHideTimerTask hideTask;
    private String url;
    /**
     * watchTime is the summed play time in ms. playStartedAt is the elapsedRealtime of the last
     * resume or recording, so it marks the start of the span not yet counted.
     */
    private long watchTime, playStartedAt;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.jc_video_player_layout, this, true);
        surfaceContainer = (FrameLayout) findViewById(R.id.jc_surface_container);
        titleView = (TextView) findViewById(R.id.jc_title);
        controlsLayout = findViewById(R.id.jc_controls);
        startButton = (ImageView) findViewById(R.id.jc_start);
        currentView = (TextView) findViewById(R.id.jc_current);
        totalView = (TextView) findViewById(R.id.jc_total);
        seekBar = (SeekBar) findViewById(R.id.jc_progress);
        loadingView = findViewById(R.id.jc_loading);
        coverView = findViewById(R.id.jc_cover);
        startButton.setOnClickListener(this);
        coverView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Sets the video to play on the next start tap; an empty url shows the idle player only.
     */
    public void setUp(String url, String title) {
        this.url = url;
        titleView.setText(title);
        // Reset so that a commit for the new video counts only its own play time. The shared
        // MediaPlayer is not touched here.
        watchTime = 0;
        playState = STATE_IDLE;
        updateViews();
        showControls();
    }

    /**
     * Called with the start button each time a video starts loading.
     */
    public void setOnStartClickListener(OnClickListener listener) {
        startClickListener = listener;
    }

    void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    /**
     * Adds the time played since the last call, and shows the new position.
     */
    void recordWatchTime() {
        // elapsedRealtime ignores wall-clock changes. For example, playStartedAt 10000 and now
        // 13000 add 3000 ms, and the next span starts at 13000.
        long now = SystemClock.elapsedRealtime();
        watchTime += now - playStartedAt;
        playStartedAt = now;
        showProgress();
    }

    /**
     * Resumes when playState is 1 (paused), else starts loading; also run at the end of the mobile-data notice.
     */
    static void continuePlayback(JCVideoPlayer player, int playState) {
        // Only a paused video can resume on the same MediaPlayer. The idle, completed and error
        // states all prepare afresh from url.
        if (playState == STATE_PAUSED) {
            player.resume();
        } else {
            player.prepare();
        }
    }

    @Override
    public void onClick(View v) {
        // A cover tap only brings back the controls, and with no url the start button does
        // nothing.
        if (v == coverView) {
            showControls();
        } else if (!TextUtils.isEmpty(url)) {
            if (playState == STATE_PLAYING) {
                pause();
            } else if (playState != STATE_PAUSED && CommonUtils.getNetworkType(context) == 2) {
                // 2 = mobile network: ask before loading the video
                CustomDialog.Builder builder = new CustomDialog.Builder(context);
                builder.setMessage("您当前正在使用移动网络，继续播放将消耗流量");
                builder.setNegativeText("取消").setPositiveText("继续播放");
                // The listener gets this player and the current playState, which are the two
                // arguments continuePlayback takes.
                builder.setListener(new MobileDataWarningListener(this, playState));
                builder.create().show();
            } else {
                // Reached for any network type other than 2, or when paused. A paused video
                // resumes without asking a second time.
                continuePlayback(this, playState);
            }
        }
    }

    private void prepare() {
        MediaPlayerHolder holder = MediaPlayerHolder.getInstance();
        // If a different view still owns the shared player, its onPlayRequested stops its timer
        // and sends it to idle before ownership moves here.
        if (holder.playbackCallback != null && holder.playbackCallback != this) {
            holder.playbackCallback.onPlayRequested();
        }
        // From here on, the holder's callbacks and the ownership checks in release and
        // surfaceCreated refer to this view.
        holder.playbackCallback = this;
        holder.resetVideoSize();
        holder.prepare(context, url);
        // A new surface for the new MediaPlayer; surfaceCreated attaches it.
        surfaceContainer.removeAllViews();
        surfaceView = new ResizeSurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        surfaceContainer.addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The preparing state shows the spinner and hides the start button until onPrepared calls
        // resume.
        playState = STATE_PREPARING;
        updateViews();
        if (startClickListener != null) {
            startClickListener.onClick(startButton);
        }
    }

    private void resume() {
        MediaPlayerHolder.getInstance().mediaPlayer.start();
        // Set after start so that the next recordWatchTime counts from this moment.
        playStartedAt = SystemClock.elapsedRealtime();
        playState = STATE_PLAYING;
        updateViews();
        startTimer();
    }

    private void pause() {
        // Recorded before the timer stops, so the span since the last tick is not lost.
        recordWatchTime();
        cancelTimer();
        new PausePlaybackRunnable(this).run();
        updateViews();
        showControls();
    }

    /**
     * Stops this player's timer and, when it owns the shared player, the playback.
     */
    public void release() {
        cancelTimer();
        // If another view owns the shared player, it keeps playing and only this view's timer
        // stops.
        if (MediaPlayerHolder.getInstance().playbackCallback == this) {
            releaseAll();
        }
        playState = STATE_IDLE;
    }

    /**
     * Releases the shared MediaPlayer and detaches the player that used it.
     */
    public static void releaseAll() {
        MediaPlayerHolder holder = MediaPlayerHolder.getInstance();
        holder.mediaPlayer.release();
        // With no callback, every view fails the ownership check in release and surfaceCreated
        // until the next prepare.
        holder.playbackCallback = null;
    }

    private void startTimer() {
        // Only one Timer exists at a time. A daemon Timer thread does not keep the process alive.
        cancelTimer();
        timer = new Timer(true);
        // The first tick comes one second after play begins. A pause within that second records
        // its time through pause instead.
        timer.schedule(new WatchTimeTimerTask(this), TICK, TICK);
        scheduleHide();
    }

    private void scheduleHide() {
        // Cancelling the old hide task restarts the 2.5 s count, so the controls stay up for 2.5 s
        // after the latest showControls.
        if (hideTask != null) {
            hideTask.cancel();
        }
        hideTask = new ControlsHideTimerTask(this);
        // timer must be non-null and not cancelled here. startTimer has just created it, and
        // showControls checks it first.
        timer.schedule(hideTask, HIDE_DELAY);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            // showControls checks for null here, so it never schedules on a cancelled Timer, which
            // would throw IllegalStateException.
            timer = null;
        }
    }

    private void showControls() {
        controlsLayout.setVisibility(VISIBLE);
        setTitleVisibility(VISIBLE);
        // The cover sits over the video to catch taps only while the controls are hidden.
        coverView.setVisibility(INVISIBLE);
        // The controls hide automatically only while playing. In the paused, idle, completed and
        // error states they stay up.
        if (playState == STATE_PLAYING && timer != null) {
            scheduleHide();
        }
    }

    private void updateViews() {
        // The pause icon shows only while playing; every other state offers play.
        startButton.setImageResource(playState == STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // While preparing, the spinner replaces the button, so a second tap cannot start another
        // prepare.
        startButton.setVisibility(playState == STATE_PREPARING ? INVISIBLE : VISIBLE);
        loadingView.setVisibility(playState == STATE_PREPARING ? VISIBLE : INVISIBLE);
    }

    private void showProgress() {
        MediaPlayer mediaPlayer = MediaPlayerHolder.getInstance().mediaPlayer;
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        // getDuration may not be positive before the length is known, and skipping that case
        // avoids a division by zero. For example, 30000 of 120000 ms gives 30000*100/120000 = 25.
        // The long multiply keeps videos longer than about six hours from overflowing int.
        if (duration > 0) {
            seekBar.setProgress((int) (position * 100L / duration));
        }
        currentView.setText(CommonUtils.formatDuration(position));
        totalView.setText(CommonUtils.formatDuration(duration));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The screen went to the background: stop playing.
        if (visibility != VISIBLE && playState == STATE_PLAYING) {
            pause();
        }
    }

    @Override
    public void onPrepared() {
        // resume starts playback and the timers, and showProgress then fills in the total time
        // before the first tick.
        resume();
        showProgress();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // percent is on the same 0 to 100 scale that showProgress uses for the main progress.
        seekBar.setSecondaryProgress(percent);
    }

    @Override
    public void onError(int what, int extra) {
        // The next start tap goes through prepare, because state 5 is not the paused state.
        cancelTimer();
        playState = STATE_ERROR;
        updateViews();
        showControls();
        ToastUtils.show(context, "视频播放失败");
    }

    @Override
    public void onCompletion() {
        // Records the last span before stopping. Seeks change the position but not this sum, so 90
        // s of real play with a skip ahead still commits 90000.
        recordWatchTime();
        cancelTimer();
        playState = STATE_COMPLETED;
        updateViews();
        showControls();
        if (commitListener != null) {
            // This is the only place watchTime is handed out; pausing, release and errors do not
            // commit.
            commitListener.onCommit(watchTime);
        }
    }

    @Override
    public void onSeekComplete() {
        showProgress();
    }

    @Override
    public void onVideoSizeChanged() {
        // Null until the first prepare creates a surface.
        if (surfaceView != null) {
            surfaceView.requestLayout();
        }
    }

    /**
     * Another player took the shared MediaPlayer: go back to idle.
     */
    @Override
    public void onPlayRequested() {
        // Only this view's timer and state change. The MediaPlayer now belongs to the new owner
        // and is not released here.
        cancelTimer();
        playState = STATE_IDLE;
        updateViews();
        showControls();
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Seeking is done only in the playing and paused states; the other states ignore the drag.
        // For example, progress 25 on a 120000 ms video seeks to 30000, and the long cast keeps
        // the product from overflowing.
        if (playState == STATE_PLAYING || playState == STATE_PAUSED) {
            MediaPlayer mediaPlayer = MediaPlayerHolder.getInstance().mediaPlayer;
            mediaPlayer.seekTo((int) ((long) bar.getProgress() * mediaPlayer.getDuration() / 100));
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // A surface from a view that has lost the shared player must not take over its display.
        if (MediaPlayerHolder.getInstance().playbackCallback == this) {
            MediaPlayerHolder.getInstance().mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
