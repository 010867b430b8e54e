/*
 * Shows a dialog that edits one profile setting of the stored user, chosen by the type string:
 * name, mobile, email, language or password. The constructor inflates the layout, reads the user
 * from UtilityApp, fills in and reveals the section for that type, wires the buttons, and then
 * shows itself if the activity is still alive. When OK is pressed, the typed text or the selected
 * language code goes to the DataFetcherCallBack with the tag "InfoDialog", and the dialog closes.
 * A missing or empty value raises a toast instead and leaves the dialog open.
 */
package com.belrozo.thorbadriver.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.GlobalData;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.Utils.NumberHandler;

public class ChangeProfileDataDialog extends Dialog {
    Activity activity;
    DataFetcherCallBack dataFetcherCallBack;
    private TextView closeBtn;
    private LinearLayout inputLY;
    private TextView titleTxt;
    private TextView messageTxt;
    private TextView inputLabelTxt;
    private EditText inputTxt;
    private RadioGroup languageLY;
    private RadioButton arabicRB;
    private RadioButton englishRB;
    private LinearLayout oldPasswordLY;
    private EditText oldPasswordTxt;
    private LinearLayout newPasswordLY;
    private EditText newPasswordTxt;
    private LinearLayout confirmPasswordLY;
    private EditText confirmPasswordTxt;
    private TextView okBtn;
    MemberModel user;
    /**
     * Language code that the OK button sends for the language type. It starts as the user's stored
     * lang and becomes "en" or "ar" only when the radio listeners below fire.
     */
    String selectedLang;

    public ChangeProfileDataDialog(final Activity activity, final String type, final DataFetcherCallBack dataFetcherCallBack) {
        super(activity);
        this.activity = activity;
        this.dataFetcherCallBack = dataFetcherCallBack;
        // A transparent window background removes the default dialog frame, so only the inflated
        // layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires window features to be requested before setContentView; requesting them
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_profile_data);

        closeBtn = (TextView) findViewById(R.id.closeBtn);
        inputLY = (LinearLayout) findViewById(R.id.inputLY);
        titleTxt = (TextView) findViewById(R.id.titleTxt);
        messageTxt = (TextView) findViewById(R.id.messageTxt);
        inputLabelTxt = (TextView) findViewById(R.id.inputLabelTxt);
        inputTxt = (EditText) findViewById(R.id.inputTxt);
        languageLY = (RadioGroup) findViewById(R.id.languageLY);
        arabicRB = (RadioButton) findViewById(R.id.arabicRB);
        englishRB = (RadioButton) findViewById(R.id.englishRB);
        oldPasswordLY = (LinearLayout) findViewById(R.id.oldPasswordLY);
        oldPasswordTxt = (EditText) findViewById(R.id.oldPasswordTxt);
        newPasswordLY = (LinearLayout) findViewById(R.id.newPasswordLY);
        newPasswordTxt = (EditText) findViewById(R.id.newPasswordTxt);
        confirmPasswordLY = (LinearLayout) findViewById(R.id.confirmPasswordLY);
        confirmPasswordTxt = (EditText) findViewById(R.id.confirmPasswordTxt);
        okBtn = (TextView) findViewById(R.id.okBtn);

        // The user must be non-null here, because selectedLang reads user.lang at once and the
        // name, mobile and email cases read its fields.
        user = UtilityApp.getUserData();
        selectedLang = user.lang;

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A null type throws NullPointerException at this switch, since a Java string switch calls
        // hashCode on it. A type that matches no case leaves every section at its layout default.
        switch (type) {
            case "name":
                titleTxt.setText(activity.getString(R.string.refresh_name));
                messageTxt.setText(activity.getString(R.string.change_realname_to_use_in_app));
                inputLabelTxt.setText(activity.getString(R.string.enter_user_name));
                inputTxt.setHint(activity.getString(R.string.username));
                inputTxt.setText(user.getName());
                inputTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                inputLY.setVisibility(View.VISIBLE);
                break;
            case "mobile":
                titleTxt.setText(activity.getString(R.string.refresh_mobile));
                messageTxt.setText(activity.getString(R.string.change_your_mobile));
                inputLabelTxt.setText(activity.getString(R.string.enter_mobile));
                inputTxt.setHint(activity.getString(R.string.mobile));
                inputTxt.setText(user.mobile);
                inputTxt.setInputType(InputType.TYPE_CLASS_PHONE);
                inputLY.setVisibility(View.VISIBLE);
                break;
            case "email":
                titleTxt.setText(activity.getString(R.string.refresh_email));
                messageTxt.setText(activity.getString(R.string.change_your_email));
                inputLabelTxt.setText(activity.getString(R.string.enter_email));
                inputTxt.setHint(activity.getString(R.string.email));
                inputTxt.setText(user.email);
                inputTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                inputLY.setVisibility(View.VISIBLE);
                break;
            case "language":
                titleTxt.setText(activity.getString(R.string.change_language));
                messageTxt.setText(activity.getString(R.string.select_your_language));
                // This check runs before the listeners are attached, so the preselection does not
                // change selectedLang. For example, a stored "fr" checks Arabic, but OK would
                // still send "fr" until the user taps a button.
                if (selectedLang.equals("en")) englishRB.setChecked(true);
                else arabicRB.setChecked(true);
                languageLY.setVisibility(View.VISIBLE);
                break;
            case "password":
                // The password type sets no title or message. It reveals the three password rows
                // instead of the shared input row.
                oldPasswordLY.setVisibility(View.VISIBLE);
                newPasswordLY.setVisibility(View.VISIBLE);
                confirmPasswordLY.setVisibility(View.VISIBLE);
                break;
        }

        // Both listeners act only on becoming checked. The RadioGroup unchecks the other button,
        // and that false event is ignored.
        englishRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) selectedLang = "en";
            }
        });

        arabicRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) selectedLang = "ar";
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // value stays null for any type this switch does not list. Null, or an empty
                // trimmed field, triggers the toast below.
                String value = null;
                switch (type) {
                    case "name":
                        // Trimming happens before NumberHandler.arabicToDecimal, and the emptiness
                        // check below tests that call's result.
                        value = NumberHandler.arabicToDecimal(inputTxt.getText().toString().trim());
                        break;
                    case "mobile":
                        value = NumberHandler.arabicToDecimal(inputTxt.getText().toString().trim());
                        break;
                    case "email":
                        value = NumberHandler.arabicToDecimal(inputTxt.getText().toString().trim());
                        break;
                    case "language":
                        value = selectedLang;
                        languageLY.setVisibility(View.VISIBLE);
                        break;
                }

                if(value == null || value.isEmpty()) {
                    GlobalData.Toast(activity, R.string.input_field_empty);
                    return;
                }

                // The callback runs before dismiss, so the caller's code runs while the dialog is
                // still on screen. With a null callback the dialog just closes.
                if(dataFetcherCallBack != null) dataFetcherCallBack.Result(value, "InfoDialog", true);
                dismiss();
            }
        });

        // show() runs only for a live activity. Any exception from it is swallowed and followed by
        // dismiss().
        try {
            if (activity != null && !activity.isFinishing()) show();
        }catch (Exception ignored) {
            dismiss();
        }
    }

    private ChangeProfileDataDialog getDialog() {
        return ChangeProfileDataDialog.this;
    }
}
