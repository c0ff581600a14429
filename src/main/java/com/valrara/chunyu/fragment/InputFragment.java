/*
 * Implements a text input bar with an emoji panel. PanelSwitchHelper watches the emoji button and
 * calls onPanelSwitch, which adds an EmoFragment as a child the first time and shows it inside
 * inputPanel. EmoFragment then calls insertEmo and deleteEmo to edit the text at the cursor. The
 * commit button hands the trimmed text to the OnCommitListener and then resetInput clears the
 * field. panelState is shared by these paths: onPanelSwitch sets it to 2, while hidePanel and
 * resetInput set it back to 4.
 */
package com.valrara.chunyu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.support.libs.fragment.BaseFragment;
import com.support.libs.fragment.EmoFragment;
import com.support.libs.model.Emo;
import com.support.libs.utils.EmoUtils;
import com.support.libs.utils.PanelSwitchHelper;
import com.support.libs.widgets.AudioRecordButton;
import com.valrara.chunyu.R;

public class InputFragment extends BaseFragment implements
		EmoFragment.OnEmoListener,
		PanelSwitchHelper.OnPanelSwitchListener,
		AudioRecordButton.OnRecordListener {

	/**
	 * Receives the trimmed input plus extraData1 and extraData2, which start as empty strings.
	 */
	public interface OnCommitListener {
		void onCommit(String text, String extra1, String extra2);
	}

	int panelState = 4;// 2：表情面板，4：无

	/**
	 * The child panel shown last; onPanelSwitch hides it before showing the next one.
	 */
	private Fragment currentPanel;
	private EmoFragment emoFragment;
	private PanelSwitchHelper panelHelper;
	private LinearLayout inputPanel;
	EditText inputEdit;
	private View commitButton;
	private ImageView emoButton;

	private String extraData1 = "";

	private String extraData2 = "";

	private OnCommitListener commitListener;

	@Override
	protected void initViews(LayoutInflater inflater, View rootView) {
		inputEdit = (EditText) rootView.findViewById(R.id.text_edit);
		inputEdit.setOnTouchListener(new InputTouchListener(this));
		inputPanel = (LinearLayout) rootView.findViewById(R.id.input_panel);
		emoButton = (ImageView) rootView.findViewById(R.id.emo_input);
		panelHelper = PanelSwitchHelper.with(context)
				.setPanelLayout(inputPanel).setEditText(inputEdit).bindTriggerView(emoButton).build();
		panelHelper.setOnPanelSwitchListener(this);// 增加切换panel监听

		commitButton = rootView.findViewById(R.id.input_commit);
		commitButton.setOnClickListener(this);
	}

	/**
	 * Returns true only when a panel was marked open; it hides the panel and records state 4.
	 * Returns false when there was nothing to hide.
	 */
	public boolean hidePanel() {
		if (panelState != 4) {
			inputPanel.setVisibility(View.GONE);
			panelState = 4;
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.input_commit:
				if (commitListener != null) {
					commitListener.onCommit(inputEdit.getText().toString()
							.trim(), extraData1, extraData2);
				}
				// Runs even when no listener is set, so the text is cleared either way.
				resetInput();
				break;

			default:
				break;
		}
	}

	/**
	 * Skips the view work when views were never created (inputEdit null), but the
	 * ClearJpegCacheTask thread starts in every case.
	 */
	public void resetInput() {
		if (inputEdit != null) {
			inputEdit.setText("");
			inputEdit.setHint("请输入...");
			hideKeyboard();
			hidePanelIfVisible();
			panelState = 4;
		}
		new Thread(new ClearJpegCacheTask(this)).start();
	}

	/**
	 * Unlike hidePanel, this leaves panelState unchanged.
	 */
	public void hidePanelIfVisible() {
		if (inputPanel.getVisibility() == View.VISIBLE) {
			inputPanel.setVisibility(View.GONE);
		}
	}

	public static InputFragment newInstance() {
		InputFragment fragment = new InputFragment();
		Bundle bundle = new Bundle(1);
		// The layout id goes into the arguments under "layoutResId"; no other argument is set.
		bundle.putInt("layoutResId", R.layout.fragment_input_only_emoj_layout);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (inputEdit != null) {
			// Restores touch focus that onPause removed. If the panel is still visible, the
			// keyboard is hidden so it does not cover the panel.
			inputEdit.setFocusableInTouchMode(true);
		}
		if (inputPanel != null) {
			if (inputPanel.getVisibility() == View.VISIBLE) {
				hideKeyboard();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (inputEdit != null) {
			inputEdit.setFocusable(false);
		}
	}

	public void hideKeyboard() {
		if (inputEdit != null) {
			// Any exception, for example from a null context, is ignored, so hiding the keyboard
			// never fails loudly.
			try {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void insertEmo(Emo emo) {
		// Keeps the text at 200 characters at most. Example: with a 4-character emo, 196
		// characters still accepts it; at 197 the emo is dropped silently.
		if (inputEdit.getText().length() <= 200 - emo.character.length()) {
			SpannableString ss = EmoUtils.getEmoSpan(
					getActivity(), emo.resId, emo.character);
			int index = inputEdit.getSelectionStart();// 获取光标所在位置
			Editable edit = inputEdit.getText();// 获取EditText的文字
			edit.insert(index, ss);// 光标所在位置插入文字
			inputEdit.setSelection(index + ss.length());// 设置光标
		}
	}

	@Override
	public void deleteEmo() {
		// At cursor 0 there is nothing before it, so nothing is deleted.
		int index = inputEdit.getSelectionStart();// 获取光标所在位置
		String text = inputEdit.getText().toString();
		if (index > 0) {
			// A ']' before the cursor removes everything back to the last '[' as one unit, but
			// only when that '[' is at most 5 characters back. Example: "[ab]" gives index - pos =
			// 4. A ']' with no '[' in that range is deleted alone.
			if ("]".equals(text.substring(index - 1, index))) {
				int pos = text.substring(0, index).lastIndexOf("[");
				if (pos >= 0 && index - pos < 6) {
					inputEdit.getText().delete(pos, index);
				} else {
					inputEdit.getText().delete(index - 1, index);
				}
			} else {
				inputEdit.getText().delete(index - 1, index);
			}
		}
	}

	@Override
	public void onEmoPanelCleared() {

	}

	@Override
	public void onPanelSwitch(View view, int emoType) {
		FragmentTransaction ft = getChildFragmentManager()
				.beginTransaction();
		if (currentPanel != null) {
			ft.hide(currentPanel);
		}
		switch (view.getId()) {
			// 普通表情输入切换
			case R.id.emo_input:
				// The EmoFragment is created, added and given this listener only once, then
				// reused. Only the emo_input trigger is handled; any other id leaves currentPanel
				// as it was, so the panel hidden above is shown again.
				if (emoFragment == null) {
					emoFragment = EmoFragment.newInstance(emoType);
					ft.add(R.id.input_panel, emoFragment);
					emoFragment.setOnEmoListener(this);
				}
				currentPanel = emoFragment;
				panelState = 2;
				break;
		}
		ft.show(currentPanel);
		ft.commit();
	}

	public void setCommitListener(OnCommitListener commitListener) {
		this.commitListener = commitListener;
	}

	/**
	 * Recording progress is ignored here.
	 */
	@Override
	public void onRecordProgress(float timeLen, String path) {

	}

}
