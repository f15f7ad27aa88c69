/*
 * Dialog button callback that closes the dialog, finishes the activity held in the given keypad
 * listener's reader field, then throws an unchecked exception out of onClick.
 */
package com.ixnolin.mobile.otpapp;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * dismisses the dialog, finishes the activity and aborts with a RuntimeException
 */

public class DialogExitListener implements MaterialDialog.SingleButtonCallback {


    private final KeypadTouchListener keypadListener;

    public DialogExitListener(KeypadTouchListener keypadListener) {
        this.keypadListener = keypadListener;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        dialog.dismiss();
        keypadListener.reader.finish();
        // The exception is thrown only after dismiss and finish have both been requested.
        throw new RuntimeException();
    }
}
