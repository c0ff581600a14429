/*
 * Takes the picked sex from the picker as RegisterPageFragment2's sex and shows it in sexView in
 * the default text colour.
 */
package com.valrara.chunyu.fragment;

import android.content.DialogInterface;

import com.support.libs.widgets.PickerDialog;
import com.valrara.chunyu.R;

/**
 * 性别挑选监听器
 */
class SexSelectListener implements PickerDialog.OnPickListener {

    final RegisterPageFragment2 fragment;

    SexSelectListener(RegisterPageFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPick(DialogInterface dialog, String[] datas) {
        // Only the first picked value is used.
        fragment.sex = datas[0];
        fragment.sexView.setText(fragment.sex);
        fragment.sexView.setTextColor(fragment.getResources().getColor(R.color.default_text_color));
    }
}
