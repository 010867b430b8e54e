/*
 * Completion callback for a realtime-database write made from NewTripActivity that ignores the
 * outcome: even on error it cancels the screen's countdown, makes the progress dialog call with
 * false and closes the screen.
 */
package com.belrozo.thorbadriver.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrozo.thorbadriver.Classes.GlobalData;
import com.belrozo.thorbadriver.R;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

class DeleteTripCompletionListener implements DatabaseReference.CompletionListener {

    final NewTripActivity activity;
    DeleteTripCompletionListener(NewTripActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
        activity.downTimer.cancel();
        GlobalData.progressDialog(activity.getActiviy(), activity.getString(R.string.please_wait_deleting), false);
        activity.finish();
    }
}
