/*
 * Shows a radio choice between English and Arabic, preselected from UtilityApp.getLanguage(): "ar"
 * checks Arabic and any other value checks English. Tapping either radio button records "en" or
 * "ar" in currentLang. The dialog shows itself only while the activity is not finishing.
 */
package com.belrozo.thorbadriver.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.R;

public class LanguageDialog extends Dialog{
    Activity activity;
    private RadioButton englishRB;
    private RadioButton arabicRB;

    private Button okBtn;
    String currentLang;


    public LanguageDialog(Context context) {
        super(context);
        // The cast throws for a context that is not an Activity.
        activity = (Activity) context;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_language);

        englishRB = (RadioButton) findViewById(R.id.englishRB);
        arabicRB = (RadioButton) findViewById(R.id.arabicRB);
        okBtn = (Button) findViewById(R.id.okBtn);

        currentLang = UtilityApp.getLanguage();
        // currentLang must be non-null here, because equals is called on it.
        if(currentLang.equals("ar"))
            arabicRB.setChecked(true);
        else
            englishRB.setChecked(true);

        // These are click listeners, not check-change listeners. The preselection above therefore
        // leaves currentLang at the stored value until the user taps.
        englishRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentLang="en";
            }
        });

        arabicRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentLang="ar";
            }
        });


        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        try {
            if (activity != null && !activity.isFinishing()) show();

        }catch (Exception e){
            // Unlike the other dialogs, this one calls dismiss only when it is already showing.
            if(isShowing()) dismiss();
        }

    }
}
