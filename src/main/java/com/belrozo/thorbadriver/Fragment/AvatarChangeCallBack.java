/*
 * Handles the server reply to a member edit made from a SettingFragment. Error and fail messages
 * become toasts. A successful reply stores the returned member, redraws the fragment's rows and,
 * when the edit carried a language, applies it and restarts the app at the splash screen. The
 * fragment and the sent edit are kept so the reply can be applied back to them.
 */
package com.belrozo.thorbadriver.Fragment;

import android.content.Intent;

import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.GlobalData;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Model.EditMemberModel;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.SplashScreen;

class AvatarChangeCallBack implements DataFetcherCallBack  {

    /**
     * The edit that was sent; only its lang field is read, to decide whether a restart is needed.
     */
    final EditMemberModel memberModel;
    final SettingFragment fragment;

    AvatarChangeCallBack(SettingFragment fragment, EditMemberModel memberModel) {
        this.fragment = fragment;
        this.memberModel = memberModel;
    }

    @Override
    public void Result(Object obj, String message, boolean status){

        // The message is checked before status, so a reply marked error or fail never reaches the
        // success path.
        if (message.equals("error")) {
            GlobalData.Toast(this.fragment.activity, R.string.error_in_data);
        } else if (message.equals("fail")) {
            GlobalData.Toast(this.fragment.activity, R.string.fail_to_get_data);
        } else {
            ResultAPIModel result = (ResultAPIModel) obj;
            if (status) {
                GlobalData.Toast(this.fragment.activity, R.string.success_change_avatar);
                UtilityApp.setUserData((MemberModel) result.data);
                this.fragment.user = (MemberModel) result.data;
                this.fragment.initAdpter();
                if (memberModel.lang != null && !memberModel.lang.isEmpty()) {//IF THERE'S A LANGUAGE CHANGE IN MEMBER DATA...
                    UtilityApp.setLanguage(memberModel.lang);
                    UtilityApp.setAppLanguage();
                    Intent loadingPage = new Intent(this.fragment.activity, SplashScreen.class);
                    loadingPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    this.fragment.activity.startActivity(loadingPage);// GO BACK TO THE ROOT ACTIVITY
                }
            }
        }

    }

}
