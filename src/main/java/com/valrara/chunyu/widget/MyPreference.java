/*
 * A plain preference row that uses the app's row layout, an optional right-arrow widget and a
 * background chosen by its place in a group (top, middle, bottom or single). Attributes fix the
 * position and the arrow at construction. getView installs the click listener and builds the view,
 * and onBindView then either collapses the row or shows it and applies the arrow, background and
 * title color. With an intent attached, a shared static listener replaces the caller's listener at
 * each getView, while getOnPreferenceClickListener still returns the caller's one.
 */
package com.valrara.chunyu.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.support.libs.utils.LogUtils;
import com.valrara.chunyu.R;
import com.valrara.chunyu.config.AppConfig;

@SuppressWarnings("deprecation")
public class MyPreference extends Preference {
    /**
     * Shared by all instances; installed in place of the caller's listener whenever an intent is
     * set.
     */
    private static final OnPreferenceClickListener intentClickListener = new PreferenceClickListener();
    private OnPreferenceClickListener clickListener;
	protected int position;

	public static final int POSITION_TOP = 0;
	public static final int POSITION_MIDDLE = 1;
	public static final int POSITION_BOTTOM = 2;
	public static final int POSITION_SINGLE = 3;

	private ViewGroup widgetFrame;
	private TextView titleView;
	private boolean showArrow;
	private boolean hidden;
	private boolean collapsed;
	private boolean visible = true;
	private int titleColor;

	public MyPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// getLayoutId is called from the constructor, so a subclass override runs before that
		// subclass's own field initializers have run.
		setLayoutResource(getLayoutId());

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PositionablePreference, defStyle, 0);
		// Attribute index 0 is the position and index 1 the arrow flag, both from the
		// PositionablePreference styleable; when they are missing, the row is a single row with an
		// arrow.
		position = a.getInt(0, POSITION_SINGLE);
		showArrow = a.getBoolean(1, true);
		if (showArrow) setWidgetLayoutResource(R.layout.preference_widget_right_arrow);
        a.recycle();
	}

    protected int getLayoutId() {
        return R.layout.preference_layout;
    }

    public MyPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyPreference(Context context) {
		this(context, null);
	}

    @Override
    public View getView(View convertView, ViewGroup parent){

        View view = null;
        // The listener is chosen here as well as in the setter, so an intent set after
        // setOnPreferenceClickListener still takes effect the next time the row is built.
        if (getIntent() != null) {
            super.setOnPreferenceClickListener(intentClickListener);
        } else {
            super.setOnPreferenceClickListener(clickListener);
        }

        // Cleared so that updateArrow does nothing until onBindView finds the widget frame of the
        // new view.
        widgetFrame = null;
        try {
            // Any Throwable from the framework is logged and swallowed, and null is then returned
            // to the caller.
            view = super.getView(convertView, parent);
        } catch (Throwable t) {
            LogUtils.error("TH.MyPreference", "Exception in Preference.getView()", t);
        }

        return view;
    }

    @Override
	protected void onBindView(View view) {
        if (view != null) {
            // A collapsed row is shrunk to one pixel high and hidden, and super.onBindView is
            // skipped, so the title and widget are not rebound.
            if(collapsed) {
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
                view.setVisibility(View.GONE);
            } else {
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                view.setVisibility(View.VISIBLE);

                super.onBindView(view);

                widgetFrame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
                refreshArrow();
                if (!AppConfig.disablePreferenceBackground) {
                    setPositionBackground(view.findViewById(R.id.preference_background),
                            collapsed ? 4 : position);
                }

                // The title is found through the framework's android title id, looked up at
                // runtime; a titleColor of 0 keeps the layout's own color.
                titleView = (TextView) view.findViewById(Resources.getSystem().getIdentifier("title", "id", "android"));
                if (titleView != null && titleColor != 0) titleView.setTextColor(titleColor);
            }
        }
	}

	/**
	 * Any value other than the three named positions, including POSITION_SINGLE, gets the solo
	 * background; a null view is ignored.
	 */
	public static void setPositionBackground(View bg, int position) {
		if (bg == null) return;

		switch (position) {
		case POSITION_TOP:
			bg.setBackgroundResource(R.drawable.bg_preference_top);
			break;
		case POSITION_MIDDLE:
			bg.setBackgroundResource(R.drawable.bg_preference_middle);
			break;
		case POSITION_BOTTOM:
			bg.setBackgroundResource(R.drawable.bg_preference_bottom);
			break;
		default:
			bg.setBackgroundResource(R.drawable.bg_preference_solo);
			break;
		}
	}

    @Override
    public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
        // The listener is always stored; with an intent set, getView installs intentClickListener
        // instead.
        clickListener = onPreferenceClickListener;
        if (getIntent() == null) {
            super.setOnPreferenceClickListener(onPreferenceClickListener);
        }
    }

    @Override
    public OnPreferenceClickListener getOnPreferenceClickListener() {
        return clickListener;
    }

    /**
     * Only a real change is recorded; with force, the arrow image is set again without touching
     * the frame's visibility.
     */
    public void setHidden(boolean hidden, boolean force) {
		if (this.hidden != hidden) {
			this.hidden = hidden;
			if (force) updateArrow(true);
		}
	}

	public boolean isHidden() {
		return hidden;
	}

	private void refreshArrow() {
		updateArrow(false);
	}

    /**
     * When alwaysSetArrow is true, the visibility update is skipped and only the image is set.
     * When showArrow is true, the first child of the widget frame is taken to be the ImageView
     * from the arrow layout.
     */
    private void updateArrow(boolean alwaysSetArrow) {
        if (widgetFrame == null) return;

        if (!alwaysSetArrow) {
            widgetFrame.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        }

        if (showArrow) {
            ImageView iv = (ImageView) widgetFrame.getChildAt(0);
			iv.setImageResource(R.drawable.ic_preference);
		}
	}

}
