package com.valrara.chunyu.download;

import android.content.Context;

import com.valrara.chunyu.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download of a URL to a file, on its own thread. The bytes go to filePath + ".tmp"; when all
 * have arrived the status turns 2, and finish() moves the file into place (5). A failure gives 6,
 * cancel() stops the transfer (4). The listeners get the tag as their last argument.
 */
public class DownloadResult {

    private final String url;
    private final String filePath;
    private volatile int status;
    private volatile long downloaded;
    private volatile long total = -1;
    private volatile boolean cancelled;
    private DownloadStatusListener statusListener;
    private DownloadProgressListener progressListener;
    private Object tag;

    /**
     * status is the initial status (1 = waiting), downloaded the bytes already held.
     */
    public DownloadResult(Context context, String url, String filePath, int status, long downloaded,
                          DownloadStatusListener listener) {
        this.url = url;
        this.filePath = filePath;
        this.status = status;
        this.downloaded = downloaded;
        this.statusListener = listener;
    }

    public void setListener(DownloadProgressListener listener) {
        this.progressListener = listener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Percent of the total received, 0 while the total is unknown.
     */
    public int getProgress() {
        return total > 0 ? (int) (downloaded * 100 / total) : 0;
    }

    public void start() {
        setStatus(3);
        new Thread(this::download, "DownloadResult").start();
    }

    /**
     * Stops the transfer and drops the partial file; the caller reports status 4.
     */
    public void cancel() {
        cancelled = true;
        status = 4;
    }

    /**
     * Moves the received file to filePath: status 5, or 6 when it cannot.
     */
    public void finish() {
        File target = new File(filePath);
        target.delete();
        setStatus(new File(filePath + ".tmp").renameTo(target) ? 5 : 6);
    }

    private void download() {
        File tmp = new File(filePath + ".tmp");
        try {
            tmp.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(ApiClient.url(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                total = conn.getContentLengthLong();
                byte[] buffer = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    if (progressListener != null) {
                        progressListener.onProgress(url, downloaded, total, tag);
                    }
                }
            } finally {
                conn.disconnect();
            }
            if (cancelled) {
                tmp.delete();
            } else {
                setStatus(2);
            }
        } catch (Exception e) {
            tmp.delete();
            if (!cancelled) {
                setStatus(6);
            }
        }
    }

    private void setStatus(int status) {
        this.status = status;
        if (statusListener != null) {
            statusListener.onStatusChanged(url, status, tag);
        }
    }
}
