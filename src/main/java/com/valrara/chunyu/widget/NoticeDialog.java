/*
 * A centered, cancelable dialog that shows an image whose URL is read from Prefs, with a close
 * button that notifies a listener before dismissing. onCreate reads the URL, sets the layout
 * (overridable through getLayoutId), sizes the window, and then binds the views and starts the
 * Glide load, so the views exist before they are looked up.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.R;
import com.valrara.chunyu.prefs.Prefs;

public class NoticeDialog extends Dialog implements View.OnClickListener {

    private TextView closeButton;
    private ImageView imageView;
    protected Context context;
    public OnNoticeCloseListener closeListener;
    private String imageUrl;


    public NoticeDialog(Context context, OnNoticeCloseListener closeClickListener) {
        super(context, R.style.Dialog);
        this.context = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        closeListener = closeClickListener;
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        // The URL is read again on each creation, so a changed preference shows the next time the
        // dialog is built.
        imageUrl = Prefs.getString(ChunyuApp.instance, "key_pref_activity_img", "");
        setContentView(getLayoutId());
        setupWindow();
        bindViews();
    }

    protected int getLayoutId() {
        return R.layout.dialog_activity_notice_layout;
    }

    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The window takes four fifths of the screen width and three quarters of its height; on a
        // 1080 by 1920 display that is 1080 - 216 = 864 by 1920 - 480 = 1440 pixels.
        lp.width = dm.widthPixels - dm.widthPixels / 5;
        lp.height = dm.heightPixels - dm.heightPixels / 4;
        lp.gravity = Gravity.CENTER;

        window.setAttributes(lp);

    }

    private void bindViews() {
        closeButton = (TextView) findViewById(R.id.dialog_notice_close);
        imageView = (ImageView) findViewById(R.id.dialog_activity_img);
        closeButton.setSelected(true);
        closeButton.setOnClickListener(this);

        // The load is tied to the context given to the constructor; the bundled placeholder
        // drawable shows until the image arrives, with no fade.
        Glide.with(context)
                .load(imageUrl)
                .dontAnimate()
                .placeholder(R.drawable.dialog_activity_img)
                .into(imageView);
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_notice_close:
                // The listener runs before dismiss; closing by the back key or by touching outside
                // dismisses the dialog without calling it.
                if (closeListener != null) closeListener.onClose();
                dismiss();
                break;
        }
    }

    public interface OnNoticeCloseListener {
        void onClose();
    }

}
