/*
 * Displays a trip's pickup and drop-off addresses, payment method, passenger name and car type
 * from a TripModel passed as a serializable intent extra. When the extra is absent, initData
 * leaves every field with its layout text.
 */
package com.belrozo.thorbadriver.Activity;

import android.os.Bundle;
import android.widget.TextView;

import com.belrozo.thorbadriver.Model.TripModel;
import com.belrozo.thorbadriver.R;

public class TripCustomerDetailsActivity extends ActivityBase {
    private TextView srcAddressTxt;
    private TextView destAddressTxt;
    private TextView paymentMethodTxt;
    private TextView passengerNameTxt;
    private TextView carTypeTxt;
    private TextView getHelpBtn;
    
    TripModel tripModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_customer_details);
        setTitle(getString(R.string.trip_details));

        srcAddressTxt = findViewById(R.id.srcAddressTxt);
        destAddressTxt = findViewById(R.id.destAddressTxt);
        paymentMethodTxt = findViewById(R.id.paymentMethodTxt);
        passengerNameTxt = findViewById(R.id.passengerNameTxt);
        carTypeTxt = findViewById(R.id.carTypeTxt);
        getHelpBtn = findViewById(R.id.getHelpBtn);

        tripModel = (TripModel) getIntent().getSerializableExtra("key_trip_model");

        initData();
    }

    private void initData(){
        if (tripModel !=null){
            srcAddressTxt.setText(tripModel.pickupFromAddress);
            destAddressTxt.setText(tripModel.dropoffToAddress);
            // Payment method, client and car type fall back to "-" when null, while the two
            // addresses are set as given.
            paymentMethodTxt.setText(tripModel.paymentMethod != null ? tripModel.paymentMethod :"-");
            passengerNameTxt.setText(tripModel.client != null ? tripModel.client.name:"-");
            carTypeTxt.setText(tripModel.carType != null ? tripModel.carType.name:"-");

        }

    }

}
