/*
 * Dismiss listener that sets the activity's statusDialog back to null, so a later button tap can
 * build a new confirmation dialog.
 */
package com.belrozo.thorbadriver.Activity;

import android.content.DialogInterface;

class ClearStatusDialogOnDismiss implements DialogInterface.OnDismissListener {
    final TripDetailsActivity activity;

    ClearStatusDialogOnDismiss(TripDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.statusDialog = null;
    }
}
