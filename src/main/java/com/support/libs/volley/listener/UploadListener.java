package com.support.libs.volley.listener;

/** Answer of a file upload: the URL the server keeps the file under, or why it failed; both with the local file. */
public interface UploadListener {
    void onSuccess(String serverUrl, String localPath);

    void onFailure(String message, String localPath);
}
