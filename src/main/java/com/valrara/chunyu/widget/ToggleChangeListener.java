/*
 * Attached to a ViewableTextView's toggle. It swaps the transformation method on that view's
 * inputField, so the same text shows as dots or as plain characters.
 */
package com.valrara.chunyu.widget;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

/**
 * cb_view checked shows the password in plain text, unchecked hides it again.
 */
class ToggleChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ViewableTextView view;

    ToggleChangeListener(ViewableTextView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        view.inputField.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Moves the cursor to length(), the index after the last character, so typing continues at
        // the end after the switch.
        view.inputField.setSelection(view.inputField.length());
    }
}
