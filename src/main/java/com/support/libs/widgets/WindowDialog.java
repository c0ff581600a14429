/*
 * Builds an AlertDialog with one message and a positive and a negative button through a chained
 * Builder. create() copies the collected values onto a new dialog, and a single click listener
 * serves both buttons.
 */
package com.support.libs.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A two-button confirm dialog; the listener gets BUTTON_POSITIVE or BUTTON_NEGATIVE. */
public class WindowDialog extends AlertDialog {

    /**
     * Package-private, so code outside this package gets these dialogs only through
     * Builder.create().
     */
    WindowDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text) {
            positiveText = text;
            return this;
        }

        public Builder setNegativeButton(String text) {
            negativeText = text;
            return this;
        }

        public Builder setOnButtonClickListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog from the current builder values. The shared listener tells
         * the two buttons apart by its which argument.
         */
        public WindowDialog create() {
            WindowDialog dialog = new WindowDialog(context);
            dialog.setMessage(message);
            dialog.setButton(BUTTON_POSITIVE, positiveText, listener);
            dialog.setButton(BUTTON_NEGATIVE, negativeText, listener);
            return dialog;
        }
    }
}
