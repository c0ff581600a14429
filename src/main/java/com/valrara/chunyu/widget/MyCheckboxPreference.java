/*
 * A checkbox preference drawn with the app's own row and checkbox layouts that writes every
 * checked change into Prefs under its key. The row background depends on a position read from the
 * PositionablePreference attributes when the preference is constructed. On each bind,
 * MyPreference.setPositionBackground applies that position, unless AppConfig turns preference
 * backgrounds off.
 */
package com.valrara.chunyu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

import com.valrara.chunyu.R;
import com.valrara.chunyu.config.AppConfig;
import com.valrara.chunyu.prefs.Prefs;

public class MyCheckboxPreference extends CheckBoxPreference {

	private int position;

	public MyCheckboxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setLayoutResource(R.layout.preference_layout);
		setWidgetLayoutResource(R.layout.preference_widget_checkbox);

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.PositionablePreference, defStyle, 0);
            position = a.getInt(0, MyPreference.POSITION_SINGLE);
        } catch (NoSuchMethodError ex) {
            position = MyPreference.POSITION_SINGLE;
        } finally {
            if (a != null) a.recycle();
        }
	}

	public MyCheckboxPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyCheckboxPreference(Context context) {
		this(context, null);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		if (!AppConfig.disablePreferenceBackground) {
			MyPreference.setPositionBackground(view.findViewById(R.id.preference_background), position);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Writes the new value to Prefs under this preference's key on every call, whether or not
		// it differs from the current state.
		Prefs.putBoolean(getContext(), getKey(), checked);
	}

	@Override
	public boolean isChecked() {
		return super.isChecked();
	}

}
