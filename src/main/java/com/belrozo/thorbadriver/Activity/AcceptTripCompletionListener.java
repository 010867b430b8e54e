/*
 * Completion callback for a realtime-database write made from NewTripActivity, reading and
 * changing that screen's fields directly. It first makes the progress dialog call with false. Only
 * a write without error then marks the trip accepted, stops the countdown, sets the model to
 * approved and opens TripDetailsActivity with the trip id and model before closing the screen.
 */
package com.belrozo.thorbadriver.Activity;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrozo.thorbadriver.Classes.Constants;
import com.belrozo.thorbadriver.Classes.GlobalData;
import com.belrozo.thorbadriver.R;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

class AcceptTripCompletionListener implements DatabaseReference.CompletionListener {

    final NewTripActivity activity;

    AcceptTripCompletionListener(NewTripActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {

        GlobalData.progressDialog(activity.getActiviy(), activity.getString(R.string.please_wait_deleting), false);
        if (error == null) {
            // Set before the rest so the countdown's onFinish cannot reject a trip that is already
            // accepted.
            activity.isAcceptTrip = true;
            activity.downTimer.cancel();
            activity.tripModel.status = "approved";
            activity.tripModel.tripStatusId = Constants.STATUS_APPROVED;
            Intent intent = new Intent(activity.getActiviy(), TripDetailsActivity.class);
            intent.putExtra("key_trip_id", activity.tripId);
            intent.putExtra("key_trip_model", activity.tripModel);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
