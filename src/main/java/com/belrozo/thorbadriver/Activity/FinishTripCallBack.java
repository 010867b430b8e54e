/*
 * Handles the server reply to a finish-trip request for TripDetailsActivity. An error or fail type
 * shows a toast. A successful reply marks the trip completed and clears the stored route track. It
 * then either opens the cash collection screen with the trip price, or marks the driver active
 * again and closes the activity. It reads and writes the activity's tripModel, tripId and user
 * fields directly.
 */
package com.belrozo.thorbadriver.Activity;

import android.content.Intent;

import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.Constants;
import com.belrozo.thorbadriver.Classes.DBFunction;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.Model.TripPriceModel;
import com.belrozo.thorbadriver.R;

class FinishTripCallBack implements DataFetcherCallBack {
    final TripDetailsActivity activity;

    FinishTripCallBack(TripDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void Result(Object object, String type, boolean status) {
        if (type.equals("error")) {
            activity.Toast(R.string.error_in_data);
        } else if (type.equals("fail")) {
            activity.Toast(R.string.fail_to_confirm_user);
        } else {

            if (status)
            {
                // update trip value
                ResultAPIModel apiModel = (ResultAPIModel) object;
                // The price stays 0 when the reply carries no data, so on a cash trip the collect
                // screen still opens, with a zero amount.
                double price = 0;
                if (apiModel.data != null)
                {
                    price = ((TripPriceModel) apiModel.data).costOfTrip;
                }
                activity.tripModel.status = "completed";

                // delete data from realm db
                DBFunction.clearTripTrack();

                // On a cash trip the activity stays open beneath TripCollectActivity, and only the
                // other payment methods close it here.
                if (activity.tripModel.paymentMethodId == Constants.PAYMENT_CASH) // cash
                {
                    // open screen to collect cash
                    Intent intent = new Intent(activity.getActiviy(), TripCollectActivity.class);
                    intent.putExtra("key_username", activity.tripModel.client != null ? activity.tripModel.client.getName() : "-");
                    intent.putExtra("key_trip_price", price);
                    intent.putExtra("key_trip_id", activity.tripId);
                    activity.startActivity(intent);
                }
                else {
                    // active = 1 is saved back through UtilityApp before finishing, so the stored
                    // user record has the change.
                    activity.user.active = 1;
                    UtilityApp.setUserData(activity.user);
                    activity.finish();
                }

            }
            else {
                // Reached when the reply type is neither error nor fail but status is false.
                activity.Toast(R.string.fail_send_replay);
            }

        }
    }
}
