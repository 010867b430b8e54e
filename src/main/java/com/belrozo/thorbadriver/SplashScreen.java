package com.belrozo.thorbadriver;

import android.content.Intent;
import android.os.Bundle;

import com.belrozo.thorbadriver.Activity.ActivityBase;
import com.belrozo.thorbadriver.Activity.LoginActivity;
import com.belrozo.thorbadriver.Classes.Constants;
import com.belrozo.thorbadriver.Classes.UtilityApp;

/**
 * The launcher screen, also restarted after a language change. It applies the saved language and
 * opens the main screen for a logged-in driver, else the login screen, then closes.
 */
public class SplashScreen extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilityApp.setAppLanguage();
        Intent intent = new Intent(getActiviy(), UtilityApp.isLogin() ? Constants.MAIN_ACTIVITY_CLASS : LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
