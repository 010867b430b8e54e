/*
 * Shows the signed-in driver's profile: a rating and balance header, and a list of fields read
 * from the user stored by UtilityApp. onCreateView binds the views and list layout.
 * onActivityCreated then fills the header (initData), builds the list (initAdapter) and requests a
 * fresh profile from the server, whose reply is saved and redrawn. Tapping a row opens
 * ChangeAvatarActivity for a result, or builds a ChangeProfileDataDialog whose entered value is
 * sent as a partial member edit. The user, the list and the activity reference are shared by all
 * these steps, and onCreateView must run first because the later steps write into the views it
 * binds.
 */
package com.belrozo.thorbadriver.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.thorbadriver.Activity.ChangeAvatarActivity;
import com.belrozo.thorbadriver.Adapter.ProfileAdapter;
import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Dialogs.ChangeProfileDataDialog;
import com.belrozo.thorbadriver.Model.EditMemberModel;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.Model.SettingModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.SplashScreen;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends FragmentBase {

    static final int DElAY_TIME = 300;
    private NestedScrollView parent;
    private TextView rateValue;
    private ScaleRatingBar overallRating;
    private Button overallRatingBtn;
    private TextView accptanceValue;
    private ScaleRatingBar acceptanceRating;
    private Button acceptDetailes;
    private TextView totalBalanceTxt;
    private RecyclerView rv;
    /**
     * Refreshed from getActivity in onCreateView, onActivityCreated and onResume. Used as the
     * context for colors, dialogs, requests and intents.
     */
    Activity activity;
    /**
     * Member shown on screen; replaced from storage or from a server reply before the list is
     * rebuilt.
     */
    MemberModel user;
    /**
     * Row items for ProfileAdapter; their order fixes the positions that selectedItem switches on.
     */
    List list = new ArrayList();
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    int REQUEST_CHANGE_AVATAR = 10;
    /**
     * Holds the current edit dialog so a second tap does not create another; reset to null on
     * dismiss.
     */
    ChangeProfileDataDialog changeProfileDataDialog;
    String currLang;

    public ProfileFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        activity = getActivity();
        parent = view.findViewById(R.id.parent);
        rateValue = view.findViewById(R.id.rateValue);
        overallRating = view.findViewById(R.id.overallRating);
        overallRatingBtn = view.findViewById(R.id.overallRatingBtn);
        accptanceValue = view.findViewById(R.id.accptanceValue);
        acceptanceRating = view.findViewById(R.id.acceptanceRating);
        acceptDetailes = view.findViewById(R.id.accept_detailes);
        totalBalanceTxt = view.findViewById(R.id.totalBalanceTxt);
        rv = view.findViewById(R.id.rv);
        rv.setHasFixedSize(false);
        rv.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        initData();
        initAdapter();
        getMyProfile();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }

    /**
     * Reads the stored user and fills the rating and balance header. The balance is green above
     * zero, red below zero and header2 at exactly zero; for example, credits 15 shows green and -3
     * shows red.
     */
    private void initData() {
        user = UtilityApp.getUserData();
        rateValue.setText(String.valueOf(user.rating));
        overallRating.setRating((float) user.rating);
        totalBalanceTxt.setText(String.valueOf(user.credits));
        if (user.credits > 0) {
            totalBalanceTxt.setTextColor(ContextCompat.getColor(activity, R.color.green4));
        } else if (user.credits < 0) {
            totalBalanceTxt.setTextColor(ContextCompat.getColor(activity, R.color.red4));
        } else {
            totalBalanceTxt.setTextColor(ContextCompat.getColor(activity, R.color.header2));
        }
    }

    /**
     * Rebuilds the list from scratch with four rows in fixed order: avatar (0, as an image), name
     * (1), mobile (2) and email (3). It then attaches a new adapter, so calling it again after
     * user changes redraws every row.
     */
    private void initAdapter() {
        list.clear();
        list.add(new SettingModel(getString(R.string.fal_image)
                , getString(R.string.avatar)
                , user.avatar
                , "image"
                , R.color.header2));
        list.add(new SettingModel(getString(R.string.fal_user_circle)
                , getString(R.string.name)
                , user.getName()
                , "text"
                , R.color.header2));
        list.add(new SettingModel(getString(R.string.fal_mobile)
                , getString(R.string.mobile_number)
                , user.mobile
                , "text"
                , R.color.header2));
        list.add(new SettingModel(getString(R.string.fal_envelope)
                , getString(R.string.email)
                , user.email
                , "text"
                , R.color.header2));

        ProfileAdapter profileAdapter = new ProfileAdapter(
                activity
                , list
                , new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String message, boolean status) {
                // The adapter reports the tapped row's index as obj.
                int position = (int) obj;
                selectedItem(position);
            }
        });
        rv.setAdapter(profileAdapter);
    }

    /**
     * Maps a row index to an action; index 2 and any other index without a case do nothing.
     */
    private void selectedItem(int position) {
        switch (position) {
            case 0:
                startActivityForResult(new Intent(activity, ChangeAvatarActivity.class), REQUEST_CHANGE_AVATAR);
                break;
            case 1:
                changeProfile("name");
                break;
            case 3:
                changeProfile("email");
                break;
        }
    }

    /**
     * Creates the dialog only when none is held. Its callback builds an EditMemberModel with just
     * the field matching type set (type "email" with value "x" sets only email) and sends it
     * through editProfile.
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
                        case "name":
                            memberModel.name = value;
                            break;
                        case "email":
                            memberModel.email = value;
                            break;
                        case "mobile":
                            memberModel.mobile = value;
                            break;
                        case "language":
                            memberModel.lang = value;
                            break;
                    }
                    editProfile(memberModel);
                }
            }
            );
            // Clearing the field on dismiss lets the next tap build a new dialog for whichever
            // field is chosen.
            changeProfileDataDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    changeProfileDataDialog = null;
                }
            });
        }
    }

    /**
     * Sends the partial edit through editProfilePatch. Error and fail messages become toasts, and
     * a true status saves the returned member and rebuilds the list.
     */
    private void editProfile(EditMemberModel memberModel) {
        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String message, boolean status) {
                if (message.equals("error")) {
                    Toast(R.string.error_in_data);
                } else if (message.equals("fail")) {
                    Toast(R.string.fail_to_get_data);
                } else {
                    ResultAPIModel result = (ResultAPIModel) obj;
                    if (status) {
                        Toast(R.string.success_change_profile);
                        user = (MemberModel) result.data;
                        UtilityApp.setUserData(user);
                        initAdapter();
                        // A non-empty lang in the sent edit means the language changed, so it is
                        // saved and applied and the app restarts at SplashScreen in a cleared
                        // task.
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
     * Refreshes the profile from the server with false as the flag. Only a true status saves the
     * returned member and redraws the header through initData, which reads it back from storage;
     * the list is not rebuilt here.
     */
    private void getMyProfile() {
        DataFeacher dataFeacher = new DataFeacher(activity, new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String message, boolean status) {
                ResultAPIModel result = (ResultAPIModel) obj;
                if (status) {
                    UtilityApp.setUserData((MemberModel) result.data);
                    initData();
                }
            }
        });
        dataFeacher.getMyProfile(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from ChangeAvatarActivity reloads the stored user and rebuilds
        // the list; the new avatar comes from storage, not from the result intent.
        if (requestCode == REQUEST_CHANGE_AVATAR && resultCode == Activity.RESULT_OK) {
            user = UtilityApp.getUserData();
            initAdapter();
        }
    }
}
