/*
 * Runs the resend countdown of RegisterPageFragment1: each run shows the seconds left and reposts
 * itself one second later through the fragment's handler, until the count reaches 0.
 */
package com.valrara.chunyu.fragment;

/**
 * 验证码重发倒计时：每秒刷新按钮文字，到0后恢复按钮
 */
class CountdownRunnable implements Runnable {
    final RegisterPageFragment1 fragment;

    CountdownRunnable(RegisterPageFragment1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Starting from 60, the button shows 60 down to 1 over 60 runs, and the 61st run restores
        // it.
        if (fragment.countdownSeconds > 0) {
            fragment.getCodeButton.setText(fragment.countdownSeconds + "秒后重发");
            fragment.countdownSeconds--;
            fragment.handler.postDelayed(this, 1000);
        } else {
            fragment.countingDown = false;
            // The reset lets the next successful send start a full minute again.
            fragment.countdownSeconds = 60;
            fragment.getCodeButton.setEnabled(true);
            fragment.getCodeButton.setText("重新获取");
        }
    }
}
