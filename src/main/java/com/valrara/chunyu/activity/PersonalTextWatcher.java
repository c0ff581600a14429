/*
 * Shared watcher for PersonalActivity's card and nickname fields. It re-reads both fields,
 * trimmed, so it works whichever one changed, and it enables and selects save only when both are
 * valid.
 */
package com.valrara.chunyu.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher 实现类
 */
class PersonalTextWatcher implements TextWatcher {

    final PersonalActivity activity;

    PersonalTextWatcher(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.cardNumber = activity.cardEdit.getText().toString().trim();
        activity.nickName = activity.nameEdit.getText().toString().trim();
        // Example: a card of 7 characters keeps save disabled, while 8 characters with a non-empty
        // nickname enable it.
        activity.saveButton.setEnabled(activity.cardNumber.length() > 7 && activity.nickName.length() > 0);
        activity.saveButton.setSelected(activity.cardNumber.length() > 7 && activity.nickName.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The same check runs again after the change has been applied, so the button matches the
        // final text.
        activity.cardNumber = activity.cardEdit.getText().toString().trim();
        activity.nickName = activity.nameEdit.getText().toString().trim();
        activity.saveButton.setEnabled(activity.cardNumber.length() > 7 && activity.nickName.length() > 0);
        activity.saveButton.setSelected(activity.cardNumber.length() > 7 && activity.nickName.length() > 0);
    }
}
