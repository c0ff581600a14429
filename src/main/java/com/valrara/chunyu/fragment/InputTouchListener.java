/*
 * Touch listener for InputFragment's text field. On ACTION_DOWN it sets panelState to 3, gives
 * inputEdit focus, and hides the panel if it is shown.
 */
package com.valrara.chunyu.fragment;

import android.view.MotionEvent;
import android.view.View;

class InputTouchListener implements View.OnTouchListener {
    final InputFragment inputFragment;

    InputTouchListener(InputFragment inputFragment) {
        this.inputFragment = inputFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            inputFragment.panelState = 3;
            inputFragment.inputEdit.setFocusable(true);
            inputFragment.inputEdit.requestFocus();
            inputFragment.hidePanelIfVisible();
        }
        // Returning false leaves the event unconsumed, so the view still processes the touch.
        return false;
    }

}
