/*
 * Keeps a JoinStatusFragment reference for VideoPlayDialog's join callback; it declares no methods
 * of its own.
 */
package com.valrara.chunyu.fragment;

import com.valrara.chunyu.widget.VideoPlayDialog;

class JoinStatusDialogListener implements VideoPlayDialog.OnJoinDialogListener {

    /**
     * JoinStatusFragment对象的引用
     */
    final JoinStatusFragment fragment;

    JoinStatusDialogListener(JoinStatusFragment fragment) {
        this.fragment = fragment;
    }
}
