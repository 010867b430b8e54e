/*
 * Lets the driver enter the amount collected for a trip and report it to the server. onCreate
 * reads the trip id, passenger name and price from the intent, and initData shows them. The
 * collect button parses the entered amount and builds a ConfirmCollectDialog whose confirm
 * callback calls sendCollectedPrice. On success the screen either returns RESULT_OK to an activity
 * that started it for a result, or marks the stored user active and restarts MainActivity in a
 * fresh task.
 */
package com.belrozo.thorbadriver.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Dialogs.ConfirmCollectDialog;
import com.belrozo.thorbadriver.MainActivity;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.Utils.NumberHandler;

public class TripCollectActivity extends ActivityBase {
    private TextView priceTxt;
    private TextView passengerNameTxt;
    private EditText collectPriceTxt;

    String clientName;
    int tripId;
    double tripPrice;
    boolean hasCharge;
    /**
     * Holds the last parsed amount. The dialog callback reads this field at confirm time rather
     * than a copy taken when the dialog was built.
     */
    double collectedPrice;
    private Button collectBtn;
    ConfirmCollectDialog confirmDialog;
    /**
     * Loaded from UtilityApp at creation; it is changed and saved back only on the success path
     * that has no calling activity.
     */
    MemberModel user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_collect);
        setTitle(getString(R.string.trip_collect));

        priceTxt = findViewById(R.id.priceTxt);
        passengerNameTxt = findViewById(R.id.passengerNameTxt);
        collectPriceTxt = findViewById(R.id.collectPriceTxt);
        collectBtn = findViewById(R.id.collectBtn);

        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            tripId = bundle.getInt("key_trip_id");
            clientName = bundle.getString("key_username");
            tripPrice = bundle.getDouble("key_trip_price");

        }
        user = UtilityApp.getUserData();
        collectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input goes through NumberHandler.arabicToDecimal without trimming.
                // Double.parseDouble ignores surrounding whitespace, and text it cannot parse,
                // such as "abc", sets the field error and stops.
                String _collectStr = NumberHandler.arabicToDecimal(collectPriceTxt.getText().toString());
                if (_collectStr.isEmpty()){
                    collectPriceTxt.setError(getString(R.string.invalid_input));
                    return;
                }
                try {
                    collectedPrice = Double.parseDouble(_collectStr);
                } catch (NumberFormatException e) {
                    collectPriceTxt.setError(getString(R.string.invalid_input));
                    return;
                }
                int noteId = 0;

                // An amount below the trip price adds the collect_note text to the dialog. For a
                // price of 50, entering 40 gives the note, while 50 or 60 leave noteId at 0.
                if (collectedPrice < tripPrice){
                    noteId = R.string.collect_note;
                }

                // Only one dialog exists at a time. While it exists, further taps store the new
                // amount in collectedPrice but keep the note first chosen. The dismiss listener
                // clears the reference so the next tap builds a fresh dialog.
                if (confirmDialog == null) {
                    ConfirmCollectDialog.Click dialogListener = new ConfirmCollectDialog.Click() {
                        @Override
                        public void click() {
                            sendCollectedPrice(collectedPrice);
                        }
                    };

                    confirmDialog = new ConfirmCollectDialog(getActiviy(), R.string.did_you_certain_collect_price,noteId, R.string.confirm, R.string.cancel, dialogListener, null);
                    confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            confirmDialog = null;
                        }
                    });
                }
            }
        });

        initData();

    }

    private void initData(){
        // String concatenation of a double prints a price of 25 as 25.0, followed by the SAR
        // string.
        String priceStr = tripPrice + " "+getString(R.string.SAR);
        priceTxt.setText(priceStr);
        passengerNameTxt.setText(clientName);
    }

    private void sendCollectedPrice(double collectedPrice){
        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String msg, boolean isSuccess) {
                // "error" and "fail" get separate toasts; any other msg is decided by isSuccess.
                if (msg.equals("error")){
                    Toast(R.string.error_in_data);
                }else if (msg.equals("fail")) {
                    Toast(R.string.fail_to_get_data);
                } else {
                    if (isSuccess) {
                        if (getCallingActivity()!=null){//activity was started for a result
                            setResult(RESULT_OK);
                            finish();
                        }else {
                            // Otherwise the stored user is marked active (1) and saved before
                            // MainActivity starts with a cleared task, which removes this screen
                            // and everything beneath it from the back stack.
                            user.active = 1;
                            UtilityApp.setUserData(user);
                            Intent intent = new Intent(getActiviy(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }else {
                        Toast(R.string.fail_send_request);
                    }
                }
            }
        }).collectMoney(collectedPrice,tripId,true);
    }
    /**
     * Back presses are consumed without calling super, so the back button never closes this
     * screen.
     */
    @Override
    public void onBackPressed() {

    }

    private void changeDriverTripId(){

    }
}
