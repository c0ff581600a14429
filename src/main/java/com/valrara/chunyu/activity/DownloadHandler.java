/*
 * Updates and clears download notifications for VersionDownService from messages whose obj is a
 * DownloadResult tagged with its DownloadNotification. What 3 redraws the notification's custom
 * view with the current progress. What 4, 5 and 6 cancel the notification, remove the task from
 * the service's shared static downloadTasks map and stop the service once that map is empty. What
 * 5 also opens VersionDownloadActivity with action 3 and saves download state 5, which that
 * activity's update dialog reads before offering to install the cached APK. Any exception while
 * handling is printed and dropped.
 */
package com.valrara.chunyu.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.valrara.chunyu.R;
import com.valrara.chunyu.download.DownloadResult;
import com.valrara.chunyu.prefs.Prefs;

/**
 * 持有VersionDownService引用的Handler类
 * 
 */
class DownloadHandler extends Handler {
	
	/**
	 * Supplies the notification manager and is stopped when no tasks remain.
	 */
	final VersionDownService service;
	
	DownloadHandler(VersionDownService service) {
		super();
		this.service = service;
	}

	@Override
    public void handleMessage(Message message) {
        try {
            // A null obj skips all handling; an obj of another type throws ClassCastException,
            // which the catch below prints.
            DownloadResult task = (DownloadResult) message.obj;
            if (task != null) {
                // The tag may be null; then all notification work is skipped, but the task
                // bookkeeping in cases 4 to 6 still runs.
                VersionDownService.DownloadNotification notification = (VersionDownService.DownloadNotification) task
                        .getTag();
                switch (message.what) {
                    case 3:
                        if (notification != null) {
                            // At 100 or more the text and bar keep their last values, but the
                            // notification is still re-posted. Example: progress 42 shows "42%"
                            // and a bar at 42 out of 100.
                            if (notification.progress < 100) {
                                RemoteViews views = notification.notification.contentView;
                                views.setTextViewText(R.id.download_rate, notification.progress
                                        + "%");
                                views.setProgressBar(R.id.download_progress, 100,
                                        notification.progress, false);
                            }
                            service.getNotificationManager().notify(
                                    notification.notificationId, notification.notification);
                        }
                        break;
                    case 4:
                        if (notification != null) {
                            service.getNotificationManager().cancel(
                                    notification.notificationId);
                        }
                        // Removes an entry by its value, so the handler needs only the task and
                        // not its key.
                        VersionDownService.downloadTasks.values().remove(task);
                        // The service stops itself only after the last task has been removed.
                        if (VersionDownService.downloadTasks.size() == 0) {
                            service.stopSelf();
                        }
                        break;
                    case 5:
                        if (notification != null) {
                            service.getNotificationManager().cancel(
                                    notification.notificationId);
                            Intent intent = new Intent(
                                    service,
                                    VersionDownloadActivity.class);
                            // Required because the activity is started from a Service context,
                            // which has no task of its own.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Action 3 makes VersionDownloadActivity cancel notification 10 and
                            // install the cached APK.
                            intent.putExtra("action", 3);
                            service.startActivity(intent);
                            // State 5 is the value showUpdateDialog checks before labelling its
                            // button as install instead of update.
                            Prefs.putInt(service,
                                    "pref_download_apk_state",
                                    5);
                        }
                        VersionDownService.downloadTasks.values().remove(task);
                        if (VersionDownService.downloadTasks.size() == 0) {
                            service.stopSelf();
                        }
                        break;
                    case 6:
                        if (notification != null) {
                            service.getNotificationManager().cancel(
                                    notification.notificationId);
                        }
                        VersionDownService.downloadTasks.values().remove(task);
                        if (VersionDownService.downloadTasks.size() == 0) {
                            service.stopSelf();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
