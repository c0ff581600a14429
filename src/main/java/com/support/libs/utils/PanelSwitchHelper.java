package com.support.libs.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Switches between the soft keyboard and a panel under an EditText: a tap on the trigger view hides
 * the keyboard and shows the panel, or, when the panel is showing, hides it and brings the keyboard
 * back. Built with {@code with(context).setPanelLayout(..).setEditText(..).bindTriggerView(..).build()}.
 */
public class PanelSwitchHelper implements View.OnClickListener {

    /** The emoji panel, the only panel type; passed to {@link OnPanelSwitchListener}. */
    public static final int TYPE_EMO = 2;

    public interface OnPanelSwitchListener {
        /** The panel is about to show for {@code trigger}; put its content into the panel here. */
        void onPanelSwitch(View trigger, int emoType);
    }

    private final Context context;
    private View panel;
    private EditText editText;
    private View trigger;
    private OnPanelSwitchListener listener;

    private PanelSwitchHelper(Context context) {
        this.context = context;
    }

    public static PanelSwitchHelper with(Context context) {
        return new PanelSwitchHelper(context);
    }

    public PanelSwitchHelper setPanelLayout(View panel) {
        this.panel = panel;
        return this;
    }

    public PanelSwitchHelper setEditText(EditText editText) {
        this.editText = editText;
        return this;
    }

    public PanelSwitchHelper bindTriggerView(View trigger) {
        this.trigger = trigger;
        return this;
    }

    public PanelSwitchHelper build() {
        trigger.setOnClickListener(this);
        return this;
    }

    public void setOnPanelSwitchListener(OnPanelSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            if (listener != null) {
                listener.onPanelSwitch(view, TYPE_EMO);
            }
            panel.setVisibility(View.VISIBLE);
        }
    }
}
