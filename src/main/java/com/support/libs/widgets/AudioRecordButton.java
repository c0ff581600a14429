package com.support.libs.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Hold-to-record button; its listener gets the length and file of a recording. */
public class AudioRecordButton extends Button {

    public interface OnRecordListener {
        void onRecordProgress(float timeLen, String path);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
