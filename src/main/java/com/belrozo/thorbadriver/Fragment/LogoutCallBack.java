/*
 * Reacts to the server reply to a logout request made from a SettingFragment. On success it resets
 * GlobalData.Position, clears the stored session through UtilityApp.logOut and opens the login
 * screen in a fresh task. Otherwise it shows a toast that matches the failure.
 */
package com.belrozo.thorbadriver.Fragment;

import android.content.Intent;

import com.belrozo.thorbadriver.Activity.LoginActivity;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.GlobalData;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.R;

class LogoutCallBack implements DataFetcherCallBack {

    final SettingFragment fragment;

    LogoutCallBack(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void Result(Object obj, String message, boolean status) {
        if (message.equals("error")) {
            this.fragment.Toast(R.string.error_in_data);
        } else if (message.equals("fail")) {
            this.fragment.Toast(R.string.fail_to_get_data);
        } else if (status) {
            GlobalData.Position = 0;
            UtilityApp.logOut();
            Intent gotoLoginPage = new Intent(this.fragment.activity, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK finishes the existing activities in the task, so Back
            // cannot return to signed-in screens.
            gotoLoginPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.fragment.startActivity(gotoLoginPage);
        } else {
            this.fragment.Toast(R.string.fail_to_logout);
        }
    }
}
