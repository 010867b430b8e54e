/*
 * Runs the login screen: it reads a mobile number, checks it, and sends a login request carrying
 * the device's FCM token through DataFeacher. On success it records the number and opens
 * ConfirmAccountActivity with the prefixed mobile. Numbers used before are stored as JSON in
 * shared preferences under "key_login_preferance". They are loaded in onCreate to feed the
 * autocomplete and written back in onStop. The token is read from UtilityApp or fetched
 * asynchronously, so a login sent before that fetch finishes carries a null token.
 */
package com.belrozo.thorbadriver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Dialogs.ErrorMessagesDialog;
import com.belrozo.thorbadriver.Model.LoginMemberModel;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.Utils.NumberHandler;
import com.belrozo.thorbadriver.Utils.PhoneHandler;
import com.belrozo.thorbadriver.Utils.SharedPManger;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class LoginActivity extends ActivityBase {

    private Button loginBtn;
    private TextView registerBtn;
    private AutoCompleteTextView mobileTxt;
    SharedPManger sharedPManger;
    /**
     * Numbers offered by the autocomplete, kept in the same order as historyModel.
     */
    private ArrayList<String> history = new ArrayList<>();
    /**
     * Stays null until stored history is loaded or the first successful login adds an entry.
     */
    private ArrayList<LoginMemberModel> historyModel;
    /**
     * Null until a cached token is found or the Firebase request below succeeds.
     */
    String FCMToken = null;
    int historyPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mobileTxt = (AutoCompleteTextView) findViewById(R.id.mobileTxt);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        registerBtn = (TextView) findViewById(R.id.registerBtn);
        setTitle(getString(R.string.login));
        sharedPManger = new SharedPManger(getActiviy());
        loginBtn.setOnClickListener(v -> login());
        registerBtn.setOnClickListener(v -> {
            startActivity(new Intent(getActiviy(), RegisterActivity.class));
        });
        String history = sharedPManger.getDataString("key_login_preferance");
        // Gson returns null for a null or empty string, so with nothing saved historyModel stays
        // null and the autocomplete is left without an adapter.
        historyModel = new Gson().fromJson(history, new TypeToken<ArrayList<LoginMemberModel>>() {
        }.getType());
        if (historyModel != null) {
            setAutoCompleteSource();
        }
        getDeviceToken();
    }

    private void login() {
        // Both validation failures throw and land in the catch below, which shows their toast; no
        // request is sent.
        try {
            // The converted number m is used for both checks, the history entry and the mobile
            // sent to the server.
            String m = NumberHandler.arabicToDecimal(mobileTxt.getText().toString());
            if (!PhoneHandler.isValidPhoneNumber(m)) {
                throw new Exception("phone");
            }
            // Second check validates m against the "00966" prefix; failing it gives a different
            // message from the format check above.
            if (!PhoneHandler.validateUsing_libphonenumber("00966", m)) {
                throw new Exception("phone_valid");
            }
            LoginMemberModel login = new LoginMemberModel();
            // The entered number is kept in the email field; history matches on this field.
            login.email = m;
            MemberModel model = new MemberModel();

            // replace a leading 0 with the country prefix, otherwise prepend it
            model.mobile = m.startsWith("0") ? m.replaceFirst("0", getString(R.string.prefix)) : getString(R.string.prefix) + m;
            model.fcmToken = FCMToken;
            new DataFeacher(getActiviy(), new DataFetcherCallBack() {
                @Override
                public void Result(Object ob, String callFrom, boolean success) {
                    // An "error" result shows the server's detail messages when the result has an
                    // error object, and a generic failure message otherwise.
                    if (callFrom.equals("error")) {
                        ResultAPIModel resultAPIModel = (ResultAPIModel) ob;
                        if (resultAPIModel.error != null) {
                            String[] arr = resultAPIModel.error.details;
                            ErrorMessagesDialog.with(getActiviy());
                            ErrorMessagesDialog.ErrorDialog.setMessages(arr);
                            ErrorMessagesDialog.ErrorDialog.build();
                        } else {
                            ErrorMessagesDialog.with(getActiviy());
                            ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_sent_ticket));
                            ErrorMessagesDialog.ErrorDialog.build();
                        }
                    } else {
                        ResultAPIModel resultAPIModel = (ResultAPIModel) ob;
                        if (success) {
                            // History is updated only after a successful login, before moving to
                            // confirmation with the prefixed number.
                            addSearchInput(login);
                            Intent intent = new Intent(getActiviy(), ConfirmAccountActivity.class);
                            intent.putExtra("key_mobile", model.mobile);
                            startActivity(intent);
                        } else {
                            Toast(new String[]{getString(R.string.fail_sent_ticket)});
                        }
                    }
                }
            }).loginHandle(model, true);
        } catch (Exception ex) {
            // Any other exception is only printed, with no message to the user.
            ex.printStackTrace();
            if ("phone".equals(ex.getMessage()))
                Toast(R.string.invalid_phone);
            else if ("phone_valid".equals(ex.getMessage()))
                Toast(R.string.invalid_phone_for_counter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving on every stop keeps history when the user leaves for ConfirmAccountActivity or
        // closes the app.
        savePrefs();
    }

    private void setAutoCompleteSource() {
        for (LoginMemberModel model : historyModel) {
            history.add(model.email);
        }
        // The adapter gets an array copy made now, so numbers added later are not offered until
        // the screen is created again.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, history.toArray(new String[history.size()]));
        mobileTxt.setAdapter(adapter);
    }

    private void addSearchInput(LoginMemberModel input) {
        // Happens on the first successful login when no history was saved.
        if (historyModel == null) {
            System.out.println("Log history null");
            historyModel = new ArrayList<>();
        }
        // history gets each new number along with historyModel, so its indexes line up with
        // historyModel's and a number is stored once.
        if (!history.contains(input.email)) {
            historyModel.add(input);
            history.add(input.email);
        } else {
            // The position is looked up from the converted number of this login.
            historyPosition = history.indexOf(input.email);
            // An existing entry is overwritten at the same index, so the two lists stay aligned.
            historyModel.set(historyPosition, input);
        }
    }

    private void savePrefs() {
        // A null historyModel serializes as "null", which loads back as null in onCreate.
        String jsonStr = new Gson().toJson(historyModel);
        sharedPManger.SetData("key_login_preferance", jsonStr);
    }

    private void getDeviceToken() {
        FCMToken = UtilityApp.getFCMToken();
        // The fetched token is cached in UtilityApp, so later calls can read it without asking
        // Firebase again.
        if (FCMToken == null)
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            FCMToken = instanceIdResult.getToken();
                            UtilityApp.setFCMToken(FCMToken);
                        }
                    });
    }
}
