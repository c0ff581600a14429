package com.support.libs.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Placeholder of an empty or failed page: an icon above a message. */
public class EmptyView extends LinearLayout {

    public enum State {
        NO_DATA
    }

    private final ImageView iconView;
    private final TextView messageView;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, 24, 0, 0);
        addView(iconView);
        addView(messageView);
    }

    /** Shows the message under the icon (no icon when drawableRes is 0). */
    public void setState(State state, String text, int drawableRes) {
        if (drawableRes != 0) {
            iconView.setImageResource(drawableRes);
        }
        iconView.setVisibility(drawableRes != 0 ? VISIBLE : GONE);
        messageView.setText(text);
    }
}
