/*
 * Reads Settings.Secure.ANDROID_ID through the context's content resolver as the device
 * identifier.
 */
package com.valrara.chunyu.data;

import android.content.Context;
import android.provider.Settings;

/**
 * Device facts sent with a registration.
 */
public class DeviceInfo {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
