/*
 * A screen where the driver enters a balance top-up code and submits it. The send button runs the
 * Saripaar validator, which calls back onValidationSucceeded or onValidationFailed. On success the
 * code goes to DataFeacher.chargeBlance, and the result callback either shows error messages or
 * adds the returned amount to the cached user's credits and saves it. The views and the validator
 * are created in onCreateView, and the user and the click handler in onActivityCreated, so the
 * button cannot validate before both have run.
 */
package com.belrozo.thorbadriver.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Dialogs.ErrorMessagesDialog;
import com.belrozo.thorbadriver.Dialogs.InfoDialog;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.Utils.NumberHandler;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.List;

public class ChargeBalanceFragment extends FragmentBase implements Validator.ValidationListener {


    static final int DElAY_TIME = 300;
    Activity activity;
    InfoDialog infoDialog;

    MemberModel user;

    Validator validator;

    /**
     * The validator reads this annotation from the field by reflection, so the field must hold the
     * inflated view before validate runs.
     */
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText codeTxt;

    private Button sendBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge_balance, container, false);
        activity = getActivity();

        codeTxt = (EditText) view.findViewById(R.id.codeTxt);
        sendBtn = (Button) view.findViewById(R.id.sendBtn);

        // The validator scans this fragment for annotated view fields and reports to the listener
        // set on the next line.
        validator = new Validator(this);
        validator.setValidationListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The user is read once here; the success branch below changes and saves this same object.
        user = UtilityApp.getUserData();
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validator.validate();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }

    @Override
    public void onValidationSucceeded() {
        try {
            // The entered text passes through NumberHandler.arabicToDecimal before it is sent, so
            // the request carries the converted form, not the raw input.
            String chargeCode = NumberHandler.arabicToDecimal(codeTxt.getText().toString());
            DataFeacher feacher = new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object obj, String result, boolean success) {
                    // For "error" obj is a ResultAPIModel; its error details are
                    // shown, or a generic failure when there are none.
                    if (result.equals("error")) {
                        ResultAPIModel resultApi = (ResultAPIModel) obj;
                        if (resultApi.error != null) {
                            String[] errors = resultApi.error.details;
                            try {
                                ErrorMessagesDialog.with(activity);
                                ErrorMessagesDialog.ErrorDialog.setMessages(errors);
                                ErrorMessagesDialog.ErrorDialog.build();
                            } catch (Exception e) {
                                Toast(errors);
                            }
                        } else {
                            try {
                                ErrorMessagesDialog.with(activity);
                                ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_charge_balance));
                                ErrorMessagesDialog.ErrorDialog.build();
                            } catch (Exception e) {
                                Toast(new String[]{getString(R.string.fail_charge_balance)});
                            }
                        }
                    } else {
                        // For any result other than "error", the success flag decides between
                        // crediting the balance and a generic failure toast.
                        if (success) {
                            ResultAPIModel resultAPI = (ResultAPIModel) obj;
                            // The cast unboxes resultAPI.data, so data must be a Double here. For
                            // example, credits of 10.0 and a charge of 25.0 leave 35.0, which is
                            // then saved through setUserData.
                            double charge = (double) resultAPI.data;
                            user.credits += charge;
                            UtilityApp.setUserData(user);

                            // While an info dialog is open, another success does not create a
                            // second one; the dismiss listener clears the field so the next
                            // success can show again.
                            if (infoDialog == null) {
                                String message = getString(R.string.success_add_balance);
                                message = message.concat(" " + charge + " " + getString(R.string.to_your_balance));
                                infoDialog = new InfoDialog(activity, message, false, null);
                                infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        infoDialog = null;
                                    }
                                });
                            }
                            // The code field is cleared only on success, so after a failure the
                            // code stays in place for another try.
                            codeTxt.setText("");
                        } else {
                            Toast(new String[]{getString(R.string.fail_charge_balance)});
                        }
                    }
                }
            });
            feacher.chargeBlance(chargeCode, true);
        } catch (Exception e) {
            // Exception messages are mapped to toasts by exact text; a message that matches none
            // of these four only gets the stack trace.
            e.printStackTrace();
            if (e.getMessage().equals("phone")) {
                Toast(R.string.invalid_phone);
            } else if (e.getMessage().equals("phone_valid")) {
                Toast(R.string.invalid_phone_for_counter);
            } else if (e.getMessage().equals("car_type")) {
                Toast(R.string.not_select_car_type);
            } else if (e.getMessage().equals("photo")) {
                Toast(R.string.no_select_identity_photo);
            }
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failed rule marks its own view with the collated message; in this fragment only
        // codeTxt carries a rule.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(activity);
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else if (view instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) view).setError(message);
            }
        }
    }
}
