package com.valrara.chunyu.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's preferences, all in the default SharedPreferences file.
 */
public class Prefs {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * The login flag LoginActivity sets after a successful login.
     */
    public static void setLoggedIn(Context context, boolean loggedIn) {
        putBoolean(context, "key_prefs_is_login_recorded", loggedIn);
    }

    /**
     * Set when another client took over the IM connection while the app was in the foreground.
     */
    public static void setKickedOffline(Context context, boolean kicked) {
        putBoolean(context, "prefs_kicked_offline", kicked);
    }

    public static boolean isKickedOffline(Context context) {
        return getBoolean(context, "prefs_kicked_offline", false);
    }

    /**
     * Stores the splash image url under key, and its update and expiry times (epoch ms) as longs.
     */
    public static void saveSplashBackground(Context context, String key, String updatedAt, String expiredAt, String url) {
        prefs(context).edit()
                .putString(key, url)
                .putLong("prefs_splash_image_update_time", Long.parseLong(updatedAt))
                .putLong("prefs_splash_image_expired_time", Long.parseLong(expiredAt))
                .apply();
    }
}
