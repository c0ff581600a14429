/*
 * Runs APK downloads as a started service, each tracked in the static downloadTasks map by URL. An
 * intent with action "start" creates a DownloadResult and its notification, then starts the
 * download and records the target path in preferences. Any other non-empty action cancels the task
 * and reports status 4. An intent without an action stops the service only when no tasks exist.
 * Progress and status callbacks are turned into messages for progressHandler. Progress updates are
 * limited to one per second per download; status 2 instead calls finish on the task.
 */
package com.valrara.chunyu.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.support.libs.config.LibConfig;
import com.support.libs.utils.ToastUtils;
import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.R;
import com.valrara.chunyu.download.DownloadProgressListener;
import com.valrara.chunyu.download.DownloadResult;
import com.valrara.chunyu.download.DownloadStatusListener;
import com.valrara.chunyu.prefs.Prefs;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统在升级的时候用到
 */
public class VersionDownService extends Service implements DownloadStatusListener, DownloadProgressListener {

    private BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);
    private NotificationManager notificationManager;
    /**
     * Public and static so other classes can look up a task by URL. onCreate replaces it with an
     * empty map.
     */
    public static Map<String, DownloadResult> downloadTasks;
    private Handler progressHandler = new DownloadHandler(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        downloadTasks = new HashMap<String, DownloadResult>();
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                // Without the extra, notifications use id 0, so such downloads share one
                // notification slot.
                int notificationId = intent.getIntExtra("notificationId", 0);
                String action = intent.getStringExtra("action");
                if (TextUtils.isEmpty(action)) {
                    if (downloadTasks.size() == 0) {
                        stopSelf();
                    }
                    return super.onStartCommand(intent, flags, startId);
                }

                String url = intent.getStringExtra("url");
                String name = intent.getStringExtra("name");

                if (action.equals("start")) {
                    DownloadResult result = downloadTasks.get(url);
                    // A task already in status 3 is not restarted. A toast is shown and the intent
                    // is otherwise ignored.
                    if (result != null && result.getStatus() == 3) {
                        ToastUtils.show(ChunyuApp.instance, "正在下载");
                        return super.onStartCommand(intent, flags, startId);
                    }
                    // The file is saved as LibConfig.DOWNLOAD_PATH followed by the name extra.
                    DownloadResult downloadResult = new DownloadResult(ChunyuApp.instance, url, LibConfig.DOWNLOAD_PATH + name, 1, 0L, this);
                    downloadResult.setListener(this);
                    // Tapping the notification opens VersionDownloadActivity with action 2 and the
                    // download URL.
                    Intent launchIntent = new Intent(this, VersionDownloadActivity.class);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.putExtra("action", 2);
                    launchIntent.putExtra("url", url);
                    DownloadNotification downloadNotification = createNotification(this, "开始下载", name, launchIntent, notificationId);
                    // The task goes into the map before start, so callbacks that look it up by URL
                    // can find it as soon as they arrive.
                    downloadTasks.put(url, downloadResult);
                    // The notification is stored as the task's tag, and onProgress reads it back
                    // from there.
                    downloadResult.setTag(downloadNotification);
                    downloadResult.start();
                    // Records the APK path and download state 1 in preferences.
                    Prefs.putString(this, "pref_apk_url", LibConfig.DOWNLOAD_PATH + name);
                    Prefs.putInt(this, "pref_download_apk_state", 1);
                } else {
                    DownloadResult result = downloadTasks.get(url);
                    if (result != null) {
                        result.cancel();
                    }
                    // Reports status 4 even when no task exists for the URL. In that case
                    // onStatusChanged finds nothing and sends no message.
                    onStatusChanged(url, 4, null);
                }
            } else {
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds an ongoing notification with a custom layout and posts it under notificationId. It
     * returns null if any step throws; onProgress skips tasks whose tag is null.
     */
    public DownloadNotification createNotification(Context context, String contentText, String title, Intent launchIntent,
                                                   int notificationId) {
        DownloadNotification downloadNotification;
        try {

            downloadNotification = new DownloadNotification();
            // Notification info
            long when = System.currentTimeMillis();
            Notification notification = new Notification(R.mipmap.ic_launcher, contentText, when);

            downloadNotification.notification = notification;
            downloadNotification.notificationId = notificationId;

            // An ongoing notification cannot be swiped away by the user.
            notification.flags = Notification.FLAG_ONGOING_EVENT;

            // This is the view that will be shown inside the notification
            // area when
            // it is expanded
            RemoteViews view = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
            view.setTextViewText(R.id.download_title, this.getString(R.string.app_name) + title);

            notification.contentView = view;
            // Every download uses request code 1 with FLAG_UPDATE_CURRENT. A newer launch intent's
            // extras therefore replace those in earlier pending intents.
            PendingIntent intent = PendingIntent.getActivity(context, 1, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = intent;
            getNotificationManager().notify(notificationId, downloadNotification.notification);
        } catch (Exception e) {
            e.printStackTrace();
            downloadNotification = null;
        }
        return downloadNotification;
    }

    /**
     * Per-download notification state. lastUpdateTime limits refreshes, and finished stops further
     * progress messages.
     */
    class DownloadNotification {

        long lastUpdateTime;
        int progress;
        Notification notification;
        int notificationId;
        String titleText = "";
        String contentText = "";
        boolean finished;
    }

    @Override
    public void onProgress(String url, long progress, long total, Object obj) {
        // 通知栏进度每秒最多刷新一次
        DownloadResult result = downloadTasks.get(url);
        if (result != null) {
            DownloadNotification downloadNotification = (DownloadNotification) result.getTag();
            if (downloadNotification != null) {
                downloadNotification.progress = result.getProgress();
                // Example: a callback 600 ms after the last refresh only stores progress. One 1200
                // ms after it sends a what=3 message and resets the timer.
                if (!downloadNotification.finished && System.currentTimeMillis() - downloadNotification.lastUpdateTime > 1000) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = result;
                    progressHandler.sendMessage(message);
                    downloadNotification.lastUpdateTime = System.currentTimeMillis();
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String url, int status, Object obj) {
        DownloadResult result = downloadTasks.get(url);

        if (result != null) {
            // Status 2 ends the task directly. Every other status is sent to the handler with the
            // status as the message code.
            if (status == 2) {
                result.finish();
            } else {
                Message message = new Message();
                message.what = status;
                message.obj = result;
                progressHandler.sendMessage(message);
            }
        }
    }
}
