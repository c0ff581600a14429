/*
 * Only afterTextChanged acts. The two earlier TextWatcher callbacks stay empty, so the lined view
 * reacts once per edit, after the Editable already holds the finished text.
 */
package com.valrara.chunyu.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the ViewableTextViewWithLine as edited and passes the new text to its change listener.
 */
class LineInputTextWatcher implements TextWatcher {
    final ViewableTextViewWithLine view;

    LineInputTextWatcher(ViewableTextViewWithLine view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        view.textChanged = true;
        // With no changeListener set, the edit still sets textChanged but reports nothing.
        if (view.changeListener != null) {
            view.changeListener.onTextChanged(view, s.toString());
        }
    }
}
