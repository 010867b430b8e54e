/*
 * Callback for the pickup confirmation dialog: it ignores every argument it gets and calls
 * customerPickedup on the activity.
 */
package com.belrozo.thorbadriver.Activity;

import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;

class CustomerPickedupCallBack implements DataFetcherCallBack {
    final TripDetailsActivity activity;

    CustomerPickedupCallBack(TripDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void Result(Object object, String type, boolean status) {
        activity.customerPickedup();
    }
}
