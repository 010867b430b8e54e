/*
 * Collects a friend's name and mobile number and submits an invitation through DataFeacher. The
 * invite button only runs the Saripaar Validator, which checks the two @NotEmpty fields and then
 * calls back either onValidationSucceeded or onValidationFailed on this fragment. On success the
 * text is converted by NumberHandler, the number passes two PhoneHandler checks and is rewritten
 * with the prefix resource before the request is sent. The response callback then shows an error
 * dialog, clears the form or shows a toast.
 */
package com.belrozo.thorbadriver.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Dialogs.ErrorMessagesDialog;
import com.belrozo.thorbadriver.Model.RegisterUserModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.Utils.NumberHandler;
import com.belrozo.thorbadriver.Utils.PhoneHandler;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.List;

public class InviteFriendFragment extends FragmentBase implements Validator.ValidationListener{

    static final int DElAY_TIME = 300;
    private Button inviteBtn;
    /**
     * The Validator reads these annotated fields from this fragment, so they must be assigned in
     * onCreateView before validate() can run.
     */
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText fullNameTxt;
    @NotEmpty(messageResId = R.string.invalid_input)
    private EditText mobileTxt;
    /**
     * Refreshed in onCreateView, onActivityCreated and onResume; the dialogs, toasts and
     * validation messages below all use it.
     */
    Activity activity;
    Validator validator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_friend, container, false);
        activity = getActivity();
        fullNameTxt = view.findViewById(R.id.fullNameTxt);
        mobileTxt = view.findViewById(R.id.mobileTxt);
        inviteBtn = view.findViewById(R.id.inviteBtn);
        // The Validator is built with this fragment as its target so it inspects the fields above,
        // and the listener is this fragment so results arrive in the two methods below.
        validator = new Validator(this);
        validator.setValidationListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // A click starts validation only; the request itself is sent from onValidationSucceeded
        // once both fields are non-empty.
        inviteBtn.setOnClickListener(v -> {
            validator.validate();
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
            // Both fields pass through arabicToDecimal first, so the phone checks and the request
            // see the converted digits.
            String fullName = NumberHandler.arabicToDecimal(fullNameTxt.getText().toString());
            String mobile = NumberHandler.arabicToDecimal(mobileTxt.getText().toString());
            // Each failed check throws an Exception whose message selects the toast in the catch
            // block: "phone" for the general check, "phone_valid" for the libphonenumber check
            // made with the fixed "00966" argument.
            if (!PhoneHandler.isValidPhoneNumber(mobile))
                throw new Exception("phone");
            if (!PhoneHandler.validateUsing_libphonenumber("00966", mobile))
                throw new Exception("phone_valid");

            RegisterUserModel registerUserModel = new RegisterUserModel();
            // A leading zero is replaced by the prefix resource, otherwise the prefix is
            // prepended: "0512345678" becomes prefix + "512345678", and "512345678" gives the same
            // result. replaceFirst takes a regex, but "0" matches a literal zero and startsWith
            // ensures it is the first character.
            String prefixedMobile = mobile.startsWith("0") ? mobile.replaceFirst("0", getString(R.string.prefix)) : getString(R.string.prefix) + mobile;
            DataFeacher DF = new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object res, String status, boolean isValid) {
                    // An "error" status carries a ResultAPIModel; its error.details are shown in
                    // ErrorMessagesDialog, and if building the dialog throws, the same messages go
                    // to a toast. Without error details a generic failure message is shown
                    // instead.
                    if (status.equals("error")) {
                        ResultAPIModel resultAPIModel = (ResultAPIModel) res;
                        if (resultAPIModel.error != null) {
                            String[] strings = resultAPIModel.error.details;
                            try {
                                ErrorMessagesDialog
                                        .with(activity);
                                ErrorMessagesDialog
                                        .ErrorDialog
                                        .setMessages(strings);
                                ErrorMessagesDialog
                                        .ErrorDialog
                                        .build();
                            } catch (Exception ex) {
                                Toast(strings);
                            }
                        } else {
                            try {
                                ErrorMessagesDialog
                                        .with(activity);
                                ErrorMessagesDialog
                                        .ErrorDialog
                                        .setMessages(getString(R.string.fail_send_invitation));
                                ErrorMessagesDialog
                                        .ErrorDialog
                                        .build();
                            } catch (Exception ex) {
                                Toast(new String[]{getString(R.string.fail_signin)});
                            }
                        }
                    } else if (isValid) {
                        fullNameTxt.setText("");
                        mobileTxt.setText("");
                    } else {
                        Toast(new String[]{getString(R.string.fail_send_invitation)});
                    }
                }
            });
            // Sends the converted name and prefixedMobile, not the raw field text.
            DF.inviteFriend(fullName, prefixedMobile, true);
        } catch (Exception e) {
            // The exception message picks the toast resource; a message not listed here leaves
            // only the printed stack trace.
            e.printStackTrace();
            if (e.getMessage().equals("phone"))
                Toast(R.string.invalid_phone);
            else if (e.getMessage().equals("phone_valid"))
                Toast(R.string.invalid_phone_for_counter);
            else if (e.getMessage().equals("car_type"))
                Toast(R.string.not_select_car_type);
            else if (e.getMessage().equals("photo"))
                Toast(R.string.no_select_identity_photo);
        }
    }


    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing view gets its collated message as an inline error, so the user sees which
        // field is empty.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(activity);
            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else if (view instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) view).setError(message);
            }
        }
    }

}
