/*
 * Notice dialog that fills the screen width and three quarters of its height, centered. It closes
 * on the close button, an outside touch or back. Subclasses can swap the layout through
 * getLayoutResId.
 */
package com.valrara.chunyu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.valrara.chunyu.R;

public class SignInNoticeDialog extends Dialog implements View.OnClickListener {
    /**
     * 公告弹出框
     */
    protected Context context;
    private Button closeButton;

    public SignInNoticeDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content must be set before the close button can be found and the window sized.
        setContentView(getLayoutResId());
        configureWindow();
        bindCloseButton();
    }

    /**
     * Any layout returned here must contain a Button with id dialog_sign_in_close, since
     * bindCloseButton uses it without a null check.
     */
    protected int getLayoutResId(){
        return R.layout.dialog_notice_layout;
    }

    private void configureWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        params.width = metrics.widthPixels;
        // The height keeps three quarters of the screen, e.g. 1920 - 1920 / 4 = 1440 pixels.
        params.height = metrics.heightPixels - (metrics.heightPixels / 4);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    private void bindCloseButton() {
        closeButton = (Button) findViewById(R.id.dialog_sign_in_close);
        // The button is set selected here, so it shows as selected from the start.
        closeButton.setSelected(true);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_sign_in_close:
                dismiss();
                break;

            default:
                break;
        }
    }
}
