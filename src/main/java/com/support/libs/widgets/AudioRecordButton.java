package com.support.libs.widgets;

/** Hold-to-record button; the app uses only its listener (length and file of a recording). */
public final class AudioRecordButton {

    public interface OnRecordListener {
        void onRecordProgress(float timeLen, String path);
    }
}
