/*
 * Shows the settings list: language, work hours, an about entry, terms and logout. onCreateView
 * binds the list, loads the stored user, derives the current language label and loads the
 * configuration; onActivityCreated then builds the rows and loads the terms page. Configuration
 * and terms are read from local storage first and fetched from the server only when missing, and
 * each request re-reads storage on success. Row taps open a language dialog, a work-hours dialog
 * or a terms dialog, or send a logout request, and each server reply is handled in place.
 */
package com.belrozo.thorbadriver.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.thorbadriver.Activity.LoginActivity;
import com.belrozo.thorbadriver.Adapter.ProfileAdapter;
import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.DBFunction;
import com.belrozo.thorbadriver.Classes.GlobalData;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Dialogs.ChangeProfileDataDialog;
import com.belrozo.thorbadriver.Dialogs.InfoDialog;
import com.belrozo.thorbadriver.Dialogs.WorkHourDialog;
import com.belrozo.thorbadriver.Model.ConfigModel;
import com.belrozo.thorbadriver.Model.EditMemberModel;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.PageModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.Model.SettingModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.SplashScreen;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends FragmentBase {
    private RecyclerView rv;
    /**
     * Package-visible, so the callback classes in this package can use it as their context.
     */
    Activity activity;
    MemberModel user;
    /**
     * Mixed rows for ProfileAdapter: SettingModel entries plus one plain String at index 2. Their
     * positions drive selectedItem.
     */
    List list = new ArrayList();
    ChangeProfileDataDialog changeProfileDataDialog;
    /**
     * Display label of the app language, shown as the value of the language row.
     */
    String currLang;
    /**
     * Loaded config; null until storage or the server supplies it, and while null the work-hours
     * row does nothing.
     */
    ConfigModel configModel;
    WorkHourDialog workHourDialog;
    InfoDialog infoDialog;
    /**
     * Terms page; null until loaded, and the terms row does nothing while it is null.
     */
    PageModel terms;

    public SettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        activity = getActivity();
        rv = view.findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(layoutManager);
        user = UtilityApp.getUserData();
        // Any language other than en is labeled Arabic; for example, a stored "ar" shows the
        // arabic string.
        currLang = UtilityApp.getLanguage().equals("en")
                ? activity.getString(R.string.english)
                : activity.getString(R.string.arabic);
        getConfigs();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        initAdpter();
        getTerms();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }

    /**
     * Package-visible so AvatarChangeCallBack can rebuild the rows after a successful edit. Clears
     * and refills five rows: language (0), work hours (1), about text (2), terms (3) and logout
     * (4).
     */
    void initAdpter() {
        list.clear();
        list.add(new SettingModel(getString(R.string.fal_globe)
                , getString(R.string.language)
                , currLang
                , "text"
                , R.color.colorPrimary2));

        list.add(new SettingModel(getString(R.string.fal_clock)
                , getString(R.string.work_hours)
                , null
                , "text"
                , R.color.header2));

        // A plain String rather than a SettingModel, so ProfileAdapter receives a mixed list;
        // selectedItem has no case for index 2.
        list.add(getString(R.string.about_app));

        list.add(new SettingModel(getString(R.string.fal_exclamation_triangle)
                , getString(R.string.terms)
                , null
                , "text"
                , R.color.header2));

        list.add(new SettingModel(getString(R.string.fal_sign_out)
                , getString(R.string.logout)
                , null
                , "text"
                , R.color.header2));

        ProfileAdapter profileAdapter = new ProfileAdapter(
                activity
                , list
                , new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String message, boolean status) {
                int position = (int) obj;
                selectedItem(position);
            }
        });
        rv.setAdapter(profileAdapter);
    }

    private void selectedItem(int position) {
        switch (position) {
            case 0:
                changeProfile("language");
                break;
            case 1:
                // Work hours open only when a config exists with a nonzero captainWorkingHours and
                // no dialog is held.
                if (configModel != null && configModel.captainWorkingHours != 0) {
                    if (workHourDialog == null) {
                        workHourDialog = new WorkHourDialog(activity
                                , configModel.captainWorkingHours
                        );
                        // Dropping the reference on dismiss lets the dialog be built again next
                        // time.
                        workHourDialog.setOnDismissListener((dlg) -> {
                            workHourDialog = null;

                        });
                    }
                }
                break;
            case 3:
                // The terms dialog is built only after terms have loaded and while no dialog is
                // held.
                if (infoDialog == null && terms != null) {
                    infoDialog = new InfoDialog(activity
                            , terms.story
                            , true
                            , null
                    );
                    infoDialog.setOnDismissListener((dlg) -> {
                        infoDialog = null;
                    });
                }
                break;
            case 4:
                logout();
                break;
        }
    }

    /**
     * Reads config from local storage and requests it when absent. A true status calls this method
     * again to re-read storage, so it repeats until storage returns a config or a request reports
     * false.
     */
    private void getConfigs() {
        configModel = DBFunction.getConfigs();
        if (configModel == null) {
            DataFeacher dataFeacher = new DataFeacher(activity, (obj, message, status) -> {
                if (status) {
                    getConfigs();
                }
            });
            dataFeacher.getConfigs(false);
        }
    }


    /**
     * Same read-then-fetch loop as getConfigs for the terms page, but error and fail messages are
     * shown as toasts and end the retry.
     */
    private void getTerms() {
        terms = DBFunction.getTerms();
        if (terms == null) {
            DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object obj, String message, boolean status) {
                    if (message.equals("error")) {
                        Toast(R.string.error_in_data);
                    } else if (message.equals("fail")) {
                        Toast(R.string.fail_to_get_data);
                    } else if (status) {
                        getTerms();
                    }
                }
            });
            dataFeacher.getTerms(false);
        }
    }

    /**
     * Builds the dialog only when none is held. Only the language type fills a field, so any other
     * type sends an EditMemberModel with no field set.
     */
    private void changeProfile(String type) {
        if (changeProfileDataDialog == null) {
            changeProfileDataDialog = new ChangeProfileDataDialog(activity
                    , type
                    , new DataFetcherCallBack() {
                @Override
                public void Result(Object obj, String message, boolean status) {
                    String value = (String) obj;
                    EditMemberModel memberModel = new EditMemberModel();
                    switch (type) {
                        case "language":
                            memberModel.lang = value;
                            break;
                    }
                    editProfile(memberModel);
                }
            }
            );
            changeProfileDataDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    changeProfileDataDialog = null;
                }
            });
        }
    }

    /**
     * Toasts go through GlobalData with activity as context. A true status stores the returned
     * member and rebuilds the rows; for a language edit it also saves and applies the language and
     * restarts at SplashScreen in a cleared task.
     */
    private void editProfile(EditMemberModel memberModel) {
        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String message, boolean status) {
                if (message.equals("error")) {
                    GlobalData.Toast(activity, R.string.error_in_data);
                } else if (message.equals("fail")) {
                    GlobalData.Toast(activity, R.string.fail_to_get_data);
                } else {
                    ResultAPIModel result = (ResultAPIModel) obj;
                    if (status) {
                        GlobalData.Toast(activity, R.string.success_change_profile);
                        UtilityApp.setUserData((MemberModel) result.data);
                        user = (MemberModel) result.data;
                        initAdpter();
                        if (memberModel.lang != null && !memberModel.lang.isEmpty()) {
                            UtilityApp.setLanguage(memberModel.lang);
                            UtilityApp.setAppLanguage();
                            Intent loadingPage = new Intent(activity, SplashScreen.class);
                            loadingPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(loadingPage);
                        }
                    }
                }
            }
        });
        dataFeacher.editProfilePatch(memberModel, true);
    }

    /**
     * Sends the logout request with true as the flag. Success resets GlobalData.Position, clears
     * the session through UtilityApp.logOut and opens LoginActivity in a cleared task, while a
     * false status shows the fail_to_logout toast.
     */
    private void logout() {
        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String message, boolean status) {
                if (message.equals("error")) {
                    Toast(R.string.error_in_data);
                } else if (message.equals("fail")) {
                    Toast(R.string.fail_to_get_data);
                } else {
                    if (status) {
                        GlobalData.Position = 0;
                        UtilityApp.logOut();
                        Intent gotoLoginPage = new Intent(activity, LoginActivity.class);
                        gotoLoginPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(gotoLoginPage);
                    } else {
                        Toast(R.string.fail_to_logout);
                    }
                }
            }
        });
        dataFeacher.logout(true);
    }
}
