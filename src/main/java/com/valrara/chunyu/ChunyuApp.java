/*
 * Runs once at process start. It records the screen size in AppConfig and creates the image and
 * log directories there, restores the stored session, then initializes the IM client with the
 * manifest's app key, its message and connection listeners, and a connect. The session must be
 * restored first, because the connect uses its IM token.
 */
package com.valrara.chunyu;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.valrara.chunyu.config.AppConfig;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.push.ConnectionMonitor;
import com.valrara.chunyu.push.SystemMessageReceiver;

import java.io.File;

import io.rong.imlib.RongIMClient;

/**
 * The application: fills AppConfig, restores the session and sets up the IM client.
 */
public class ChunyuApp extends Application {

    /**
     * Set in onCreate, and null before the application is created.
     */
    public static ChunyuApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppConfig.screenWidth = metrics.widthPixels;
        AppConfig.screenHeight = metrics.heightPixels;
        // External app storage can be unavailable and give null, so the internal files directory
        // is the fallback.
        File base = getExternalFilesDir(null);
        if (base == null) {
            base = getFilesDir();
        }
        AppConfig.imageDir = makeDir(new File(base, "images"));
        AppConfig.logDirectory = makeDir(new File(base, "logs"));
        UserSession.restore(this);

        String appKey = null;
        try {
            // Missing meta-data makes metaData null and throws. The exception is caught, the key
            // stays null, and init still runs.
            appKey = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("RONG_CLOUD_APP_KEY");
        } catch (Exception e) {
            // No key in the manifest.
        }
        RongIMClient.init(this, appKey);
        RongIMClient.setOnReceiveMessageListener(SystemMessageReceiver.getInstance());
        RongIMClient.setConnectionStatusListener(ConnectionMonitor.getInstance());
        // Connects only when the restored session holds both a token and an IM token.
        if (UserSession.isLoggedIn() && !TextUtils.isEmpty(UserSession.getImToken())) {
            RongIMClient.connect(UserSession.getImToken());
        }
    }

    /**
     * Pixel format of the pictures decoded for saving.
     */
    public Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    /**
     * mkdirs' result is not checked. The returned path ends in a separator, e.g. ".../images/", so
     * file names can be appended directly.
     */
    private static String makeDir(File dir) {
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
