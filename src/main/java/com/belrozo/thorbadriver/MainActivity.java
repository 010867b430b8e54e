/*
 * Hosts the driver's main screen. A navigation drawer's item positions choose which fragment fills
 * the container, and a realtime-database listener on the driver's curr_trip_id node opens the trip
 * screen. onCreate loads the stored user and any locally stored config before the first selection,
 * because initFragments reads configModel and user.accountStatus when picking the home fragment.
 * Drawer taps, the back key and dialog dismissals all go through onNavigationDrawerItemSelected,
 * which stores side_position in GlobalData.Position and swaps the fragment after a short delay.
 * EventBus events received between onStart and onStop either retry the trip launch or refresh
 * notification counts, and onDestroy stops location tracking and marks the driver offline.
 */
package com.belrozo.thorbadriver;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrozo.thorbadriver.Activity.ActivityBase;
import com.belrozo.thorbadriver.Activity.NewTripActivity;
import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.DBFunction;
import com.belrozo.thorbadriver.Classes.GlobalData;
import com.belrozo.thorbadriver.Classes.LocationService;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Dialogs.ConfirmDialog;
import com.belrozo.thorbadriver.Dialogs.InfoDialog;
import com.belrozo.thorbadriver.Dialogs.WorkHourDialog;
import com.belrozo.thorbadriver.Fragment.ChargeBalanceFragment;
import com.belrozo.thorbadriver.Fragment.DisabledDebitFragment;
import com.belrozo.thorbadriver.Fragment.FragmentNavigationDrawer;
import com.belrozo.thorbadriver.Fragment.InviteFriendFragment;
import com.belrozo.thorbadriver.Fragment.MainScreenFragment;
import com.belrozo.thorbadriver.Fragment.MyOrders2Fragment;
import com.belrozo.thorbadriver.Fragment.NotificationsFragment;
import com.belrozo.thorbadriver.Fragment.ProfileFragment;
import com.belrozo.thorbadriver.Fragment.SettingFragment;
import com.belrozo.thorbadriver.Fragment.TicketsFragment;
import com.belrozo.thorbadriver.Model.ConfigModel;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.MessageEvent;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends ActivityBase implements FragmentNavigationDrawer.NavigationDrawerCallbacks {

    /**
     * Milliseconds before onNavigationDrawerItemSelected replaces the container fragment; the
     * stored position, drawer refresh and title change happen at once, and only the swap waits
     * this long.
     */
    static final int DElAY_TIME = 350;
    FragmentManager fragmentManager;
    FrameLayout container;

    /**
     * Fragment managing the behaviors, interactions and presentation of the
     * navigation drawer.
     */
    private FragmentNavigationDrawer mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in
     * {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    FragmentTransaction ft;
    Fragment newFragment;
    /**
     * Drawer position last chosen by initFragments, where 0 is the main screen; onKeyDown uses it
     * to decide whether back returns home or leaves.
     */
    private int side_position = 0;
    MemberModel user;
    DatabaseReference driverRef;
    ValueEventListener tripListener;
    /**
     * Trip id last read from curr_trip_id; 0 means no current trip, and startNewTrip then does
     * nothing.
     */
    int tripId;
    /**
     * Holds the config from the local database, or null when none is stored yet; while it is null,
     * initFragments skips the working-hours dialog.
     */
    ConfigModel configModel;
    /**
     * Non-null while a debt warning built by getMainFragment is open, so a repeat selection does
     * not build a second one.
     */
    InfoDialog infoDialog;
    /**
     * Non-null while the working-hours dialog is open; its dismiss listener clears it before
     * reselecting the item.
     */
    WorkHourDialog workHourDialog;
    final int REQUEST_ADD_JOB = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_drawer);
        container = findViewById(R.id.container);
        mTitle = getString(R.string.app_name);
        isMainActivity = true;
        setTitle("");

        // user keeps this stored copy until getMyProfile replaces it on a successful fetch in
        // onResume.
        if (UtilityApp.isLogin())
            user = UtilityApp.getUserData();


        // Runs before the first selection so initFragments can see a locally stored config; if
        // none is stored, the fetch finishes later and the first selection runs with configModel
        // null.
        getConfigs();


        // Per-driver node keyed by user id; the trip listener is attached to its curr_trip_id
        // child.
        driverRef = RootApplication.fdb.getReference("Drivers").child(String.valueOf(user.id));

        mNavigationDrawerFragment = (FragmentNavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        // Restores the item stored in GlobalData.Position, so a recreated activity reopens the
        // same screen.
        onNavigationDrawerItemSelected(GlobalData.Position);

        navic.setOnClickListener(view -> mNavigationDrawerFragment.OpenDrawer());
        initTripListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        getMyProfile();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag keeps the trip listener from launching NewTripActivity, and the status
        // write sets the driver's status to 0.
        GlobalData.IS_START_LOCATION = false;
        stopService(new Intent(getActiviy(), LocationService.class));
        RootApplication.setDriverStatus(false);
        // Detaches the exact listener instance saved by initTripListener, so its callback stops
        // firing for this destroyed activity.
        driverRef.child("curr_trip_id").removeEventListener(tripListener);
    }

    private void initTripListener() {

        // addValueEventListener returns the listener it was given, and that instance is kept so
        // onDestroy can remove it.
        tripListener = driverRef.child("curr_trip_id").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This fires on every change of curr_trip_id, including the first read. The trip
                // screen is opened only while location tracking is on. No stored value counts as no
                // trip.
                Integer currTripId = dataSnapshot.getValue(Integer.class);
                tripId = currTripId != null ? currTripId : 0;
                if (GlobalData.IS_START_LOCATION) {
                    startNewTrip();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Each call with a non-zero tripId starts NewTripActivity with the id under key_trip_id; it is
     * called both from the listener and from a visibility event.
     */
    private void startNewTrip() {

        if (tripId != 0) {
            Intent intent = new Intent(getActiviy(), NewTripActivity.class);
            intent.putExtra("key_trip_id", tripId);
            startActivity(intent);

        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only between onStart and onStop, so events posted while the activity is
        // stopped are not delivered to onMessageEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // A visibility event retries the launch with the last stored tripId, and a counter event
        // refreshes the drawer list and reloads page 1 of notifications.
        if (event.type.equals("visibility"))
            startNewTrip();
        else if (event.type.equals("counter")) {

            FragmentNavigationDrawer.notifiyAdapter();
            new DataFeacher(getActiviy()).getNotifications(1, false);

        }
    }


    /**
     * when an item is selected from the list this method will run
     *
     * @param position NavigationDrawer item position
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // initFragments sets newFragment and side_position. An unknown position falls back to 0,
        // so the stored value is side_position rather than the position passed in.
        initFragments(position);
        GlobalData.Position = side_position;
        FragmentNavigationDrawer.notifiyAdapter();



        // The swap runs on the looper of the calling thread after the delay. If it throws,
        // recreate reruns onCreate, which reselects GlobalData.Position.
        new Handler().postDelayed(() -> {
            // update the main container
            if (newFragment != null) {

                try {
                    // A retained instance keeps the same fragment object across configuration
                    // changes.
                    newFragment.setRetainInstance(true);
                    fragmentManager = getSupportFragmentManager();
                    ft = fragmentManager.beginTransaction();
                    // Applies the replace synchronously and does not throw if the activity state
                    // has already been saved.
                    ft.replace(R.id.container, newFragment).commitNowAllowingStateLoss();

                } catch (Exception e) {
                    e.printStackTrace();
                    recreate();
                }
            }
        }, DElAY_TIME);


        if (mNavigationDrawerFragment != null) {
            // The title is read at side_position, so a fallback to 0 shows the main screen's
            // title.
            mTitle = mNavigationDrawerFragment.getModelTitle(side_position);
            restoreActionBar();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the fragment most recently built by initFragments.
        if (newFragment != null) {
            newFragment.onActivityResult(requestCode, resultCode, data);

        }
    }

    private void initFragments(int positin) {
        switch (positin) {
            case 0:

                // Example: with the flag unset and captainWorkingHours 8, the first selection sets
                // the flag and creates the dialog, leaving newFragment and side_position
                // unchanged, so on first launch nothing is placed yet. Dismissing the dialog
                // reselects position 0, and because the flag is now set, getMainFragment runs.
                if (!UtilityApp.isShowWorkHours()) {

                    if (configModel == null || configModel.captainWorkingHours == 0) {
                        getMainFragment();
                        side_position = 0;
                    } else {

                        // show the working hours dialog once, then reselect this item when it closes
                        UtilityApp.setShowWorkHour(true);
                        if (workHourDialog == null) {
                            workHourDialog = new WorkHourDialog(getActiviy(), configModel.captainWorkingHours);
                            workHourDialog.setOnDismissListener(dialog -> {
                                workHourDialog = null;
                                onNavigationDrawerItemSelected(positin);
                            });

                        }

                    }
                } else {
                    getMainFragment();
                    side_position = 0;
                }
                break;


            case 1:
                newFragment = new MyOrders2Fragment();
                side_position = 1;
                break;

            case 2:
                newFragment = new ProfileFragment();
                side_position = 2;
                break;
            case 3:
                newFragment = new ChargeBalanceFragment();
                side_position = 3;
                break;

            case 4:
                newFragment = new NotificationsFragment();
                side_position = 4;
                break;

            case 6:
                newFragment = new SettingFragment();
                side_position = 6;
                break;

            case 7:
                newFragment = new TicketsFragment();
                side_position = 7;
                break;

            case 8:
                newFragment = new InviteFriendFragment();
                side_position = 8;
                break;


            default:
                // Positions with no case, such as 5 or anything above 8, fall back to the main
                // screen.
                initFragments(0);
                break;
        }
    }


    public void restoreActionBar() {
        aTitle.setText(mTitle);
    }


    /**
     * The home fragment depends on user.accountStatus. active, level_low_debt and
     * level_medium_debt get MainScreenFragment, while disabled and level_max_debt get
     * DisabledDebitFragment. Any other status leaves newFragment as it was.
     */
    private void getMainFragment() {
        switch (user.accountStatus) {
            case "active":
                newFragment = new MainScreenFragment();
                break;

            case "disabled":
                newFragment = new DisabledDebitFragment();
                break;


            case "level_low_debt":
                newFragment = new MainScreenFragment();
                // The warning is built only while none is open and none has been dismissed;
                // dismissing it sets GlobalData.IS_SHOW_WARN_DIALOG, so later selections skip it.
                if (infoDialog == null && !GlobalData.IS_SHOW_WARN_DIALOG) {
                    String msg = getString(R.string.you_have_receivables_should_pay);
                    infoDialog = new InfoDialog(getActiviy(), msg, false, null);
                    infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            infoDialog = null;
                            GlobalData.IS_SHOW_WARN_DIALOG = true;
                        }
                    });
                }
                break;

            case "level_medium_debt":
                newFragment = new MainScreenFragment();
                if (infoDialog == null && !GlobalData.IS_SHOW_WARN_DIALOG) {
                    String msg = getString(R.string.you_have_receivables_should_pay_admin_contact_you);
                    infoDialog = new InfoDialog(getActiviy(), msg, false, null);
                    infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            infoDialog = null;
                            GlobalData.IS_SHOW_WARN_DIALOG = true;
                        }
                    });
                }
                break;

            case "level_max_debt":
                newFragment = new DisabledDebitFragment();
                break;

            default:
                break;
        }
    }

    /**
     * Called on each resume. A new accountStatus affects only later selections, not the fragment
     * already shown.
     */
    private void getMyProfile() {
        DataFetcherCallBack myProfileCallBack = new DataFetcherCallBack() {
            @Override
            public void Result(Object resultAPIModel, String error_message, boolean success) {
                ResultAPIModel result;
                result = (ResultAPIModel) resultAPIModel;
                if (success) {
                    user = (MemberModel) result.data;
                    UtilityApp.setUserData(user);
                }

            }

        };

        DataFeacher dataFeacher = new DataFeacher(getActiviy(), myProfileCallBack);
        dataFeacher.getMyProfile(false);

    }

    /**
     * Reads the config from the local database. If nothing is stored, it fetches the config and,
     * on success only, calls itself again to reread the database; a failed fetch is not retried.
     */
    private void getConfigs() {
        configModel = DBFunction.getConfigs();
        if (configModel == null) {
            DataFetcherCallBack fetcherCallBack = (resultAPIModel, error_message, success) -> {

                if (success)
                    getConfigs();

            };
            DataFeacher dataFeacher = new DataFeacher(getActiviy(), fetcherCallBack);
            dataFeacher.getConfigs(false);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from any drawer screen other than the main one returns to position 0 instead of
        // leaving. On the main screen, back goes through onBackPressed, which closes an open
        // drawer first.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (side_position != 0) {
                onNavigationDrawerItemSelected(0);
                return false;
            } else {
                onBackPressed();
                return true;
            }

        }


        return super.onKeyDown(keyCode, event);
    }

    protected void exitByBackKey() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.CloseDrawer();

        } else
            super.onBackPressed();

    }


    public void signOut() {
        ConfirmDialog.Click apply = new ConfirmDialog.Click() {
            @Override
            public void click() {

            }
        };

        new ConfirmDialog(getActiviy(), R.string.want_to_signout, R.string.ok, R.string.cancel, apply, null);
    }


}
