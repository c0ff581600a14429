package com.valrara.chunyu.activity;

import android.content.DialogInterface;

import com.support.libs.widgets.PickerDialog;
import com.valrara.chunyu.R;

/**
 * 性别挑选监听器
 *
 */
class PersonalPickerListener implements PickerDialog.OnPickListener {

    final PersonalActivity activity;

    PersonalPickerListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPick(DialogInterface dialog, String[] picked) {
        // Only the first picked value is used, so picked must hold at least one entry. The label
        // then switches to the default colour.
        activity.sexLabel = picked[0];
        activity.sexText.setText(activity.sexLabel);
        activity.sexText.setTextColor(activity.getResources().getColor(R.color.default_text_color));
    }
}
