package com.support.libs.config;

import android.os.Environment;

/** Library download settings. */
public class LibConfig {

    /** APK download directory (with a trailing separator) on external storage. */
    public static final String DOWNLOAD_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/chunyu/download/";
}
