/*
 * Shows a message about the driver's debt or disabled account. On each resume, setData reads the
 * cached user and maps its accountStatus text to a level from 0 to 4, and then maps that level to
 * the text shown in debitMessageTxt.
 */
package com.belrozo.thorbadriver.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.R;

public class DisabledDebitFragment extends FragmentBase {

    static final int DElAY_TIME = 300;
    Activity activity;

    MemberModel user;

    private LinearLayout parent;
    private TextView debitMessageTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_disabled_debit, container, false);
        activity = getActivity();
        parent = view.findViewById(R.id.parent);
        debitMessageTxt = view.findViewById(R.id.debitMessageTxt);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
        // Running on every resume keeps the message in step with the latest cached user, for
        // example after a top-up elsewhere.
        setData();
    }

    private void setData() {
        user = UtilityApp.getUserData();

        final String ACCOUNT_ACTIVE = "active";
        final String ACCOUNT_LOW_DEBIT = "level_low_debt";
        final String ACCOUNT_MEDIUM_DEBIT = "level_medium_debt";
        final String ACCOUNT_MAX_DEBIT = "level_max_debt";
        final String ACCOUNT_DISABLED = "disabled";

        final int VALUE_ACTIVE = 0;
        final int VALUE_LOW_DEBIT = 1;
        final int VALUE_MEDIUM_DEBIT = 2;
        final int VALUE_MAX_DEBIT = 3;
        final int VALUE_ACCOUNT_DISABLED = 4;

        // A status text outside the five known ones leaves this at -1, so no message case matches
        // and message stays null.
        int accountStatusValue = -1;
        switch (user.accountStatus) {
            case ACCOUNT_ACTIVE:
                accountStatusValue = VALUE_ACTIVE;
                break;
            case ACCOUNT_LOW_DEBIT:
                accountStatusValue = VALUE_LOW_DEBIT;
                break;
            case ACCOUNT_MEDIUM_DEBIT:
                accountStatusValue = VALUE_MEDIUM_DEBIT;
                break;
            case ACCOUNT_MAX_DEBIT:
                accountStatusValue = VALUE_MAX_DEBIT;
                break;
            case ACCOUNT_DISABLED:
                accountStatusValue = VALUE_ACCOUNT_DISABLED;
                break;
        }
        String message = null;
        switch (accountStatusValue) {
            case VALUE_ACTIVE:
                message = "ACCOUNT_ACTIVE";
                break;
            case VALUE_LOW_DEBIT:
                message = "ACCOUNT_LOW_DEBIT";
                break;
            case VALUE_MEDIUM_DEBIT:
                // The dues amount is the absolute value of credits; credits of -150.5 give
                // "<you_have_dues> 150.5 <currency>" followed by the closing resource string.
                message = getString(R.string.you_have_dues) + " " + Math.abs(user.credits) + " " + getString(R.string.currency) + " " + getString(R.string.should_pay_to_thorba);
                break;
            case VALUE_MAX_DEBIT:
                message = getString(R.string.you_account_disabled_should_pay_dues);
                break;
            case VALUE_ACCOUNT_DISABLED:
                message = getString(R.string.your_account_disabled);
                break;
        }
        debitMessageTxt.setText(message);
    }
}
