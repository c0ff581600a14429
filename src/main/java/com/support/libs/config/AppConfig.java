package com.support.libs.config;

import android.os.Environment;

/** Library paths. */
public class AppConfig {

    /** Image cache directory (with a trailing separator) on external storage. */
    public static final String IMAGE_CACHE_DIR =
            Environment.getExternalStorageDirectory().getPath() + "/chunyu/cache/image/";
}
