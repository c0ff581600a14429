package com.valrara.chunyu.download;

/**
 * Status changes of a download: 2 all bytes received, 3 downloading, 4 cancelled, 5 completed,
 * 6 failed.
 */
public interface DownloadStatusListener {
    void onStatusChanged(String url, int status, Object tag);
}
