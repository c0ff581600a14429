/*
 * A layout-less activity that performs the one update action given by its action extra and then
 * finishes. The version check sends fixed parameters through ApiClient to VersionCheckCallback,
 * and checkUpdate then compares latestVersion and shows the update dialog. That dialog picks
 * between install and update wording from the cached APK path and the download state that
 * DownloadHandler saves in Prefs. The delete path shows a confirmation dialog. Cancelling either
 * dialog finishes the activity.
 */
package com.valrara.chunyu.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.support.libs.config.LibConfig;
import com.support.libs.utils.DialogUtils;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.prefs.Prefs;
import com.valrara.chunyu.util.CommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VersionDownloadActivity extends BaseActivity implements DialogInterface.OnCancelListener {

    /**
     * Built in the field initializer, so it exists before onCreate can call requestVersion.
     */
    private ResponseListener listener = new VersionCheckCallback(this);
    String          latestVersion;
    String          message;
    String          downloadUrl;

    /** 1：从服务器拉取最新版本 2：删除任务 3：安装APK 4：取消通知 **/
    private int  action      = 0;
    boolean      forceUpdate = false;
    boolean      exitable    = false;
    boolean      apkReady;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without extras the activity finishes at once; an action outside 1 to 4 also just
        // finishes.
        if (null != intent.getExtras()) {
            action = intent.getExtras().getInt("action");
            if (1 == action) {
                requestVersion();
            } else if (2 == action) {
                downloadUrl = intent.getStringExtra("url");
                showDeleteDialog();
            } else if (3 == action) {
                ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10);
                // installApk ends by calling finish itself, so this branch needs no finish.
                installApk();
            } else if (4 == action) {
                ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10);
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public int getLayoutResource() {
        // Returns 0, so this activity provides no layout resource and shows only dialogs.
        return 0;
    }

    @Override
    public void onClick(View v) {
    }

    public void requestVersion() {
        Map<String, String> params = new HashMap<>();
        params.put("platform", "2");
        // The version sent is the same fixed string that isNewerVersion compares against.
        params.put("version", "1.1.0");
        params.put("type", "1");
        params.put("channel", String.valueOf(5));
        ApiClient.request(this, "http://app.service.example/mei/api/v1/system/get_release_version", params, listener, !forceUpdate);
    }

    public void checkUpdate() {
        // latestVersion must already be set, because isNewerVersion reads it directly; exceptions
        // from showing the dialog are swallowed.
        if (isNewerVersion()) {
            try {
                showUpdateDialog();
            } catch (Exception e) {
            }
        }
    }

    public boolean isNewerVersion() {
        String oldVersion = "1.1.0";
        // A plain string comparison: "1.2.0" beats "1.1.0" because '2' is greater than '1' at the
        // third character, while an equal string gives 0 and no update.
        return latestVersion.compareTo(oldVersion) > 0;
    }

    private void showUpdateDialog() {
        // The expected path is the download directory plus the version string, so a cached path
        // counts only when it was saved for this exact version.
        String url = LibConfig.DOWNLOAD_PATH + latestVersion;
        String cachedPath = Prefs.getString(this, "pref_apk_url", null);
        if (TextUtils.equals(cachedPath, url)) {
            int state = Prefs.getInt(this, "pref_download_apk_state", 0);
            // Ready only when the cached path matches, the saved state is 5 (the value
            // DownloadHandler writes before launching the install action), and
            // CommonUtils.isValidApkFile accepts the file.
            if (state == 5 && CommonUtils.isValidApkFile(this, cachedPath)) {
                apkReady = true;
            } else {
                apkReady = false;
            }
        } else {
            apkReady = false;
        }

        String leftButtonText = apkReady ? "立即安装" : "现在更新";
        // The right button offers to exit only when both forceUpdate and exitable are true.
        String rightButtonText = (forceUpdate && exitable) ? "退出应用" : "取消更新";

        Dialog dialog = DialogUtils.showDialog(this, null, message, leftButtonText, rightButtonText, new VersionDialogClickListener(this));
        // Cancelling the dialog, for example with back, finishes the activity through onCancel.
        dialog.setOnCancelListener(this);
    }

    public void installApk() {
        String cachedPath = Prefs.getString(this, "pref_apk_url", null);
        File file = new File(cachedPath);
        if (!file.exists()) {
            // Resetting the state to 1 means the next update dialog no longer offers to install.
            Prefs.putInt(this, "pref_download_apk_state", 1);
            ToastUtils.show(this, "找不到下载apk，请重新下载");
        } else {
            ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10);
            try {
                Intent install = new Intent();
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.setAction(Intent.ACTION_VIEW);
                // The package-archive MIME type on a file URI hands the APK to the system
                // installer; if no activity accepts it, the catch toasts instead.
                install.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                startActivity(install);
            } catch (Exception e) {
                ToastUtils.show(this, "找不到安装程序");
            }
        }
        // Runs on every path, so the activity never stays open after an install attempt.
        finish();
    }

    public void showDeleteDialog() {
        String appName = getString(R.string.app_name);
        Dialog dialog = DialogUtils.showDialog(this,
                appName,
                getString(R.string.delete_task_message, appName),
                "删除",
                "取消", new VersionPauseClickListener(this));
        dialog.setOnCancelListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Both dialogs share this listener, so cancelling either one ends the activity.
        finish();
    }
}
