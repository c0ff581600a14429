/*
 * A compound input row inflated from its own layout that pairs an EditText with a CheckBox and
 * offers thin setters and getters forwarding to the EditText. Typing goes to an InputTextWatcher
 * and check changes go to a ToggleChangeListener, each built with this view. The listener set
 * through setOnChangeListener is kept in a package-visible field.
 */
package com.valrara.chunyu.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valrara.chunyu.R;

public class ViewableTextView extends RelativeLayout {
	EditText inputField;
	OnTextChangeListener changeListener;
	CheckBox viewCheckBox;
	boolean textChanged = false;
	private boolean locked = false;
	private int defaultTextColor;
	private int textColor;

	public ViewableTextView(Context context) {
		this(context, null);
	}

	public ViewableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.viewable_textview, this,
				true);
		inputField = (EditText) findViewById(R.id.et_input);
		viewCheckBox = (CheckBox) findViewById(R.id.cb_view);

		defaultTextColor = getResources().getColor(R.color.default_text_color);
		textColor = getResources().getColor(R.color.default_text_color);

		// The internal watcher is added first, so watchers added later through addTextWatcher run
		// after it on each edit.
		inputField.addTextChangedListener(new InputTextWatcher(this));
		viewCheckBox.setOnCheckedChangeListener(new ToggleChangeListener(this));
	}

	public void setNeedFocusChangeListener(
			View.OnFocusChangeListener onFocusChangeListener) {
		// A null listener is ignored, so this method cannot clear an existing focus listener.
		if (null != onFocusChangeListener){
			inputField.setOnFocusChangeListener(onFocusChangeListener);
		}
	}
	
	public void addTextWatcher(TextWatcher watcher) {
		inputField.addTextChangedListener(watcher);
	}
	
	public void setError(String message){
		inputField.setError(message);
	}
	
	public String getError() {
		// Throws a NullPointerException when no error is set, because getError then returns null.
		return inputField.getError().toString().trim();
	}
	
	public void setImageResource(int resId) {
		viewCheckBox.setButtonDrawable(resId);
	}
	
	public void setText(String text){
		inputField.setText(text);
	}
	
	public String getText() {
		// Leading and trailing whitespace is removed, so text made only of spaces reads back as an
		// empty string.
		return inputField.getText().toString().trim();
	}
	
	public void setHintColor(int color){
		inputField.setHintTextColor(color);
	}
	
	public void setTextColor(int color) {
		inputField.setTextColor(color);
	}
	
	public void setHintText(String text) {
		inputField.setHint(text);
	}
	
	public void setMaxlength(int length) {
		// Replaces every existing input filter with a single length limit.
		inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		
	}

	public void setOnChangeListener(OnTextChangeListener listener) {
		// Only stored here; a later call replaces the previous listener, and null clears it.
		changeListener = listener;
	}

	public interface OnTextChangeListener {
		void onTextChanged(View view, String text);
	}

}
