/*
 * Runnable that deletes each file in AppConfig.IMAGE_CACHE_DIR whose name contains .jpg; its
 * InputFragment reference is not read by run.
 */
package com.valrara.chunyu.fragment;

import com.support.libs.config.AppConfig;

import java.io.File;

class ClearJpegCacheTask implements Runnable {
    final InputFragment inputFragment;

    ClearJpegCacheTask(InputFragment inputFragment) {
        this.inputFragment = inputFragment;
    }

    @Override
    public void run() {
        try {
            File file = new File(AppConfig.IMAGE_CACHE_DIR);
            if (file.exists()) {
                File[] fileArr = file.listFiles();
                for (File f : fileArr) {
                    // This is a substring test, so a name such as a.jpg.tmp is deleted too.
                    if (f.getName().contains(".jpg")) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
