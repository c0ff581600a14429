/*
 * Builds an AlertDialog subclass from a message, a cancel flag, button texts and one click
 * listener shared by both buttons. The Builder only stores values; create() makes the dialog and
 * applies them without showing it. The one-button setters are aliases of the positive-text and
 * listener setters, so mixing the two forms writes the same fields.
 */
package com.support.libs.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog with one or two buttons; the listener gets BUTTON_POSITIVE or BUTTON_NEGATIVE.
 * Two buttons: {@code setNegativeText(..).setPositiveText(..)} + {@code setListener}; one button:
 * {@code setButtonText} + {@code setOnButtonClickListener}.
 */
public class CustomDialog extends AlertDialog {

    CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Defaults to true, so the back key cancels the dialog unless setCancelable(false) is
         * called before create().
         */
        private boolean cancelable = true;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveText(String text) {
            positiveText = text;
            return this;
        }

        public Builder setNegativeText(String text) {
            negativeText = text;
            return this;
        }

        /** The only button of the one-button form (it reports BUTTON_POSITIVE). */
        public Builder setButtonText(String text) {
            return setPositiveText(text);
        }

        public Builder setListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOnButtonClickListener(DialogInterface.OnClickListener listener) {
            return setListener(listener);
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            // The positive button is always added; the same listener serves both buttons and tells
            // them apart by its which argument.
            dialog.setButton(BUTTON_POSITIVE, positiveText, listener);
            // The negative button is added only when a negative text was set; leaving it unset
            // gives the one-button form.
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, listener);
            }
            return dialog;
        }
    }
}
