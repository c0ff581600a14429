/*
 * Keeps RegisterPageFragment2's nickName and cardId in step with their edit boxes. It reads both
 * after any edit, so one watcher can serve both boxes.
 */
package com.valrara.chunyu.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 昵称、卡号输入框的 TextWatcher
 */
class NickCardTextWatcher implements TextWatcher {
    final RegisterPageFragment2 fragment;

    NickCardTextWatcher(RegisterPageFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.nickName = fragment.nickNameEdit.getText().toString();
        // Only the card number is trimmed, so " 12 " becomes "12", while the nickname keeps its
        // spaces.
        fragment.cardId = fragment.cardNumberEdit.getText().toString().trim();
    }
}
