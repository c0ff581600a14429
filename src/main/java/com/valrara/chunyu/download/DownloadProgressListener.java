package com.valrara.chunyu.download;

/**
 * Bytes received so far of a download; total is -1 when the server sends no length.
 */
public interface DownloadProgressListener {
    void onProgress(String url, long progress, long total, Object tag);
}
