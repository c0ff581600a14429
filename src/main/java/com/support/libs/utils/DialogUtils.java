package com.support.libs.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Alert dialogs: the buttons report BUTTON_POSITIVE / BUTTON_NEGATIVE to the listener. */
public class DialogUtils {

    /** Shows a dialog with a positive button and, when {@code negative} is not null, a negative one. */
    public static Dialog showDialog(Context context, String title, String message, String positive,
                                    String negative, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, listener);
        if (negative != null) {
            builder.setNegativeButton(negative, listener);
        }
        return builder.show();
    }

    /** One-button message; {@code title} may be null. */
    public static Dialog showMessageDialog(Context context, String message, String title, String button,
                                           DialogInterface.OnClickListener listener) {
        return showDialog(context, title, message, button, null, listener);
    }

    /** A loading dialog with the given message, not yet shown. */
    public static Dialog createLoadingDialog(int messageRes, Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageRes));
        return dialog;
    }
}
