package com.belrozo.thorbadriver.Activity;

import android.content.DialogInterface;

/**
 * Same as ClearStatusDialogOnDismiss: clears statusDialog on dismiss so a later tap opens a new
 * dialog.
 */
class ClearStatusDialogOnDismissAlt implements DialogInterface.OnDismissListener {
    final TripDetailsActivity activity;

    ClearStatusDialogOnDismissAlt(TripDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.statusDialog = null;
    }
}
