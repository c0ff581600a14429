/*
 * Chooses where the app goes after the splash screen and starts background loading. setupView
 * picks a path from stored state: a first run sends a delayed SPLASH_FIRST_RUN message; a saved
 * token starts a session check with a longer SPLASH_TIMEOUT delay; otherwise a plain
 * SPLASH_TIMEOUT is sent. It also starts a low-priority thread with SplashRunnable. The session
 * callbacks below open MainActivity or LoginActivity and finish the splash. The shared jumped flag
 * lets only the first of these callbacks navigate. Each request method routes its response to one
 * of the listener fields, which are built with this activity.
 */
package com.valrara.chunyu.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.prefs.Prefs;
import com.valrara.chunyu.data.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements UserSession.Callback {
    /**
     * Message codes sent to handler. They are package-visible so other classes in this package can
     * compare against them.
     */
    static final int SPLASH_TIMEOUT = 1;
    private static final int SPLASH_TIMEOUT_DELAY = 2000;
    static final int SPLASH_FIRST_RUN = 2;

    /**
     * The handler and the three listeners all hold this activity, so their responses can reach it.
     */
    private Handler handler = new SplashHandler(this);
    private ResponseListener questionListener = new SplashQuestionListener(this);
    private ResponseListener storeListener = new SplashCityListener(this);
    private ResponseListener globalConfigListener = new SplashActivityImageListener(this);

    /**
     * Last splash-image update time from preferences. It defaults to 0 when never stored.
     */
    long splashUpdateTime;

    /**
     * Set by the first callback that starts another screen. Later callbacks check it and do
     * nothing, so only one navigation and finish happens.
     */
    boolean jumped = false;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_splash_layout;
    }

    @Override
    protected void setupView() {
        super.setupView();
        splashUpdateTime = Prefs.getLong(SplashActivity.this, "prefs_splash_image_update_time", 0l);
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "splash.bg.image");
        params.put("last_update", String.valueOf(splashUpdateTime));
        params.put("platform", "2");

        // The first-run preference defaults to true, so a fresh install always takes this branch,
        // even with a token present.
        if (Prefs.getBoolean(this, "pref_key_pref_first_run", true)) {
            handler.sendEmptyMessageDelayed(SPLASH_FIRST_RUN, SPLASH_TIMEOUT_DELAY);
        } else if (!TextUtils.isEmpty(UserSession.getToken())) {
            UserSession.setCallback(this);
            UserSession.checkSession(this);
            // The timeout gets an extra 1000 ms when a session check is in flight (3000 ms instead
            // of 2000 ms), giving the check time to answer first.
            handler.sendEmptyMessageDelayed(SPLASH_TIMEOUT, SPLASH_TIMEOUT_DELAY + 1000);
        } else {
            handler.sendEmptyMessageDelayed(SPLASH_TIMEOUT, SPLASH_TIMEOUT_DELAY);
        }

        // The store, config and questionnaire requests run off the main thread at minimum priority
        // so they yield to the UI thread during startup.
        Thread preloadThread = new Thread(new SplashRunnable(this));
        preloadThread.setPriority(Thread.MIN_PRIORITY);
        preloadThread.start();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Requests the activity store with an empty parameter map. The response goes to storeListener.
     */
    final void requestActivityStore() {
        HashMap<String, String> params = new HashMap<String, String>();
        Prefs.getString(this, "pref_store_timestamp", "1466649098628");

        ApiClient.request(this, "http://app.example/mei/api/v1/activity/activity_store", params, storeListener,
                false);
    }

    /**
     * Asks for the questions of one group, passing testType as group_id. The response goes to
     * questionListener.
     */
    void loadQuestionnaire(int testType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("group_id", String.valueOf(testType));
        ApiClient.request(this, "http://app.example/mei/api/v1/questionnaire/list_question", params, questionListener, true);
    }

    @Override
    public void handleSessionResponse(JSONObject result) {
        // If the response has no "result" object, optJSONObject returns null and the next call
        // throws. The catch then returns without navigating, which leaves the delayed timeout
        // message as the only way forward.
        try {
            result = result.optJSONObject("result");
            String code = result.optString("code");
            String msg = result.optString("message");
            // Code "0" means the session is valid. The app still goes to MainActivity only when
            // the cached user info has both a nickname and a user id.
            if (TextUtils.equals("0", code)) {
                if (!TextUtils.isEmpty(UserSession.getUserInfo().nickName)
                        && !TextUtils.isEmpty(UserSession.getUserInfo().userId)) {
                    if (!jumped) {
                        jumped = true;
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // A valid session with an incomplete profile sends the user to login. The
                    // stored session is cleared so that login starts fresh.
                    if (!jumped) {
                        jumped = true;
                        startActivity(new Intent(this, LoginActivity.class));
                        UserSession.clearSession(this);
                        finish();
                    }
                }

            } else {
                // A non-zero code shows the server's message before opening login. The session is
                // kept here.
                if (!jumped) {
                    jumped = true;
                    ToastUtils.show(this, msg);
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
            }

        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void onSessionError(String error, boolean hasCache) {
        if (!jumped) {
            jumped = true;
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    public void onForcedLogout() {
        if (!jumped) {
            jumped = true;
            ToastUtils.show(SplashActivity.this, R.string.logout_by_other_alert);
            // The show_dialog extra carries the kicked-offline flag. The flag is then reset, so
            // the dialog is requested only for this one logout.
            Intent intent = new Intent(this, LoginActivity.class).putExtra("show_dialog", Prefs.isKickedOffline(this));
            Prefs.setKickedOffline(this, false);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Asks for global config with key "activity". The response goes to globalConfigListener.
     */
    final void requestGlobalConfig() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "activity");
        params.put("place", "2");
        params.put("platform", "2");
        ApiClient.request(this, "http://app.example/mei/api/v1/system/query_global_config", params, globalConfigListener, false);
    }
}
