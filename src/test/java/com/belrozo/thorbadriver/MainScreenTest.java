/*
 * Drives MainActivity under Robolectric against the backend that AppTestBase starts, checking the
 * drawer, the available or busy switch, location fixes reaching Firebase and the map, trip offers,
 * and the account-status and working-hours notices. Each test logs a driver in first, and every
 * test but the working-hours one calls setShowWorkHour(true); the working-hours test, which skips
 * it, is the one that sees the WorkHourDialog. open() builds the activity and waits until
 * MainScreenFragment sits in R.id.container. selectRow() opens the drawer and taps a row, and
 * shown() reads whatever fragment the container now holds. Because screens, dialogs and network
 * answers arrive on the main looper, every check goes through waitFor.
 */
package com.belrozo.thorbadriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.belrozo.thorbadriver.Classes.DBFunction;
import com.belrozo.thorbadriver.Classes.GlobalData;
import com.belrozo.thorbadriver.Classes.LocationService;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Dialogs.InfoDialog;
import com.belrozo.thorbadriver.Dialogs.StatusDialog;
import com.belrozo.thorbadriver.Dialogs.WorkHourDialog;
import com.belrozo.thorbadriver.Fragment.ChargeBalanceFragment;
import com.belrozo.thorbadriver.Fragment.DisabledDebitFragment;
import com.belrozo.thorbadriver.Fragment.MainScreenFragment;
import com.belrozo.thorbadriver.Fragment.MapViewFragment;
import com.belrozo.thorbadriver.Fragment.MyOrders2Fragment;
import com.belrozo.thorbadriver.Fragment.NotificationsFragment;
import com.belrozo.thorbadriver.Fragment.ProfileFragment;
import com.belrozo.thorbadriver.Fragment.SettingFragment;
import com.belrozo.thorbadriver.Fragment.TicketsFragment;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The main screen: the drawer, going available or busy, live location and the account-status gates. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    @Test
    public void drawerRowsOpenTheirScreensAndBackReturnsToMain() {
        logIn("Sami Driver", "966500000001");
        UtilityApp.setShowWorkHour(true);
        // This single post is why the drawer badge checked further down reads "1".
        backend.addPost("Welcome", "Drive safe");
        MainActivity main = open();
        // The index is the drawer row position. Row 0 is the main screen that open() already
        // shows, and the null at index 5 is the divider row, which opens nothing.
        Class<?>[] screens = {MainScreenFragment.class, MyOrders2Fragment.class, ProfileFragment.class,
                ChargeBalanceFragment.class, NotificationsFragment.class, null, SettingFragment.class, TicketsFragment.class};
        for (int row = 1; row < screens.length; row++) {
            if (screens[row] == null) continue;
            selectRow(main, row);
            Class<?> screen = screens[row];
            // The fragment swap happens after the tap, on the looper, so the new screen is polled
            // for rather than read at once.
            waitFor(screen.getSimpleName(), () -> screen.isInstance(shown(main)));
        }
        // the notifications screen stored the unread count: the drawer shows it on its row
        openDrawer(main);
        ListView rows = main.findViewById(R.id.listItem);
        // getChildAt counts only the visible children, so the first visible position is
        // subtracted. If the list starts at row 0, this is child 4, the notifications row.
        TextView badge = rows.getChildAt(4 - rows.getFirstVisiblePosition()).findViewById(R.id.item_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // the divider's view reused for a menu row leaves the tap to the list
        assertFalse(rows.getAdapter().getView(1, rows.getAdapter().getView(5, null, rows), rows).isClickable());

        // Back (the drawer still open) returns to the main row; there it closes the drawer (though
        // the key is let go only once it is closed), then leaves
        back(main);
        waitFor("the main row", () -> shown(main) instanceof MainScreenFragment);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        drawerClosed(main);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The key-up came after the drawer had closed, so this first back only closed the drawer
        // and the activity keeps running.
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void statusButtonSwitchesBetweenAvailableAndBusy() {
        MemberModel driver = logIn("Sami Driver", "966500000001");
        UtilityApp.setShowWorkHour(true);
        MainActivity main = open();
        String shown = screenText(shown(main).getView());
        // Only the name and mobile are passed to logIn; the rating, car model and plate come from
        // the driver record the backend built.
        assertTrue(shown, shown.contains("Sami Driver\n5.0\nToyota Camry\nTST 1001\n"));
        assertTrue(shown, shown.endsWith(string(R.string.my_location) + "\n"));
        TextView statusBtn = main.findViewById(R.id.statusBtn);
        // Before any tap the button offers to go available, so the driver starts inactive on the
        // server.
        assertEquals(string(R.string.be_available), statusBtn.getText().toString());

        statusBtn.performClick();
        // The dialog names the status it will switch to. Confirming it sends the change, and the
        // label flips only once the server has answered.
        StatusDialog dialog = (StatusDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.available_now), ((TextView) dialog.findViewById(R.id.statusTxt)).getText().toString());
        dialog.findViewById(R.id.confirmBtn).performClick();
        waitFor("the busy label", () -> statusBtn.getText().toString().equals(string(R.string.be_busy)));
        // active is 1 once the driver is available, and it returns to 0 after the second confirm.
        assertEquals(1, backend.member(driver.id).get("active").getAsInt());

        statusBtn.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        waitFor("the available label", () -> statusBtn.getText().toString().equals(string(R.string.be_available)));
        assertEquals(0, backend.member(driver.id).get("active").getAsInt());
    }

    @Test
    public void locationFixesMoveTheCarAndReachFirebase() throws Exception {
        MemberModel driver = logIn("Sami Driver", "966500000001");
        UtilityApp.setShowWorkHour(true);
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider on, the settings check passes and the flow goes on to ask for
        // permissions.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = open();

        // the settings check passes, the app asks for the location permissions; granted, they start
        // the location service, in the foreground
        ShadowActivity.PermissionsRequest[] request = new ShadowActivity.PermissionsRequest[1];
        waitFor("the permission request", () -> (request[0] = shadowOf(main).getLastRequestedPermission()) != null);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(request[0].requestedPermissions));
        shadowOf(app).grantPermissions(request[0].requestedPermissions);
        // The shadow only records the permission request. The test grants the permissions, so
        // later checks pass, and then delivers the result callback itself.
        main.onRequestPermissionsResult(request[0].requestCode, request[0].requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent[] started = new Intent[1];
        waitFor("the location service", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(LocationService.class.getName(), started[0].getComponent().getClassName());
        // A started service is only recorded, not run. The service is built from the recorded
        // intent and sent through create and startCommand, so its foreground notification exists.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started[0]).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        TextView speed = main.findViewById(R.id.carSpeedTxt);
        String path = "Drivers/" + driver.id;
        shadowOf(manager).simulateLocation(fix(24.7000, 46.7000, 0));
        waitFor("the first fix in Firebase", () -> FirebaseDatabase.valueAt(path + "/lat") != null);
        assertPlace(path, 24.7000, 46.7000);
        // A speed of 0 m/s is shown as "0"; the 10 m/s fix below shows 10 × 3.6 = "36.0".
        assertEquals("0 " + string(R.string.kmh), speed.getText().toString());
        assertCar(main, 24.7000, 46.7000);

        // a second later, 10 m on: under the 12 m the service asks for, so no fix arrives
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(manager).simulateLocation(fix(24.7000, 46.7001, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Firebase still holds the first fix, so the 10 m fix was never written.
        assertPlace(path, 24.7000, 46.7000);

        // 22 m from the first fix at 10 m/s
        shadowOf(manager).simulateLocation(fix(24.7002, 46.7001, 10));
        // The latitude already exists at this path, so the wait must match the new value. The same
        // double literal was stored, so == compares exactly.
        waitFor("the second fix in Firebase", () -> (Double) FirebaseDatabase.valueAt(path + "/lat") == 24.7002);
        assertPlace(path, 24.7002, 46.7001);
        assertEquals("36.0 " + string(R.string.kmh), speed.getText().toString());
        assertCar(main, 24.7002, 46.7001);
    }

    @Test
    public void myLocationBeforeTheMapIsReadyAndAReplacedMainScreenGetsNoMoreFixes() {
        logIn("Sami Driver", "966500000001");
        UtilityApp.setShowWorkHour(true);
        MainActivity main = open();
        Fragment first = shown(main);
        MainScreenFragment again = new MainScreenFragment();
        // commitNow replaces the fragment synchronously, so the new fragment's view exists on the
        // next line and the first fragment has already been removed.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, again).commitNow();
        // Tapped right away, before its map has been handed over, and the test only requires that
        // this does not throw.
        again.getView().findViewById(R.id.myLocationBtn).performClick();
        // The replaced fragment is off the EventBus, so location events posted to the bus can no
        // longer reach it.
        assertFalse(EventBus.getDefault().isRegistered(first));
    }

    /** The host that MapViewFragment asks for; no screen of the app implements it. */
    public static class MapHost extends androidx.appcompat.app.AppCompatActivity implements MapViewFragment.ChangeStatues {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            // setTheme comes before super.onCreate so the app's AppCompat theme is in place when
            // AppCompat sets up the window.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onChanged(boolean isbusy) {
        }
    }

    @Test
    public void theMapViewScreenShowsAndCloses() {
        MapHost host = Robolectric.buildActivity(MapHost.class).setup().get();
        MapViewFragment screen = new MapViewFragment();
        // android.R.id.content is the activity's root content frame. commitNow gives the fragment
        // a view before the assertion.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        assertTrue(screen.getView().findViewById(R.id.mapView).isShown());
        // Removing with commitNow runs the fragment's teardown inside the test, so a failure there
        // fails the test.
        host.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
    }

    @Test
    public void noStoredTripIsNoTripAndAClosedMainScreenOpensNoOffer() {
        MemberModel driver = logIn("Sami Driver", "966500000001");
        UtilityApp.setShowWorkHour(true);
        Map<String, Object> noTrip = new HashMap<>();
        // A null value in updateChildren deletes that child in Firebase, so the driver has no
        // stored trip.
        noTrip.put("curr_trip_id", null);
        FirebaseDatabase.getInstance().getReference("Drivers").child(String.valueOf(driver.id)).updateChildren(noTrip);
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and GPS are set up front, so both activities can start location without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the main screen", () -> shown(closed.get()) instanceof MainScreenFragment);
        // This first activity is fully destroyed. The last assertion proves it started nothing
        // when the offer arrived.
        closed.pause().stop().destroy();

        MainActivity main = open();
        // Offering the trip before location is on could let the offer arrive before the new
        // activity is listening.
        waitFor("location on", () -> GlobalData.IS_START_LOCATION);
        int trip = backend.offerTrip(driver.id, "Olaya St", 24.69, 46.68, "Malaz", 24.66, 46.73, 1, "Gate 2", "Huda");
        // offerTrip returns the new trip's id, and the activity that opens for the offer must
        // carry that same id.
        assertEquals(trip, nextStarted(main).getIntExtra("key_trip_id", 0));
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
    }

    @Test
    public void disabledAndMaxDebtAccountsSeeTheBlockedScreen() {
        // Each pair is an account status and the message the blocked screen must show for it.
        String[][] cases = {{"disabled", string(R.string.your_account_disabled)},
                {"level_max_debt", string(R.string.you_account_disabled_should_pay_dues)}};
        for (String[] c : cases) {
            MainActivity main = openWithStatus(c[0]);
            waitFor("the blocked screen", () -> shown(main) instanceof DisabledDebitFragment);
            assertEquals(c[1], ((TextView) main.findViewById(R.id.debitMessageTxt)).getText().toString());
        }
    }

    @Test
    public void debtAccountsSeeTheirNoticeOnceOverTheMainScreen() {
        String[][] cases = {{"level_low_debt", string(R.string.you_have_receivables_should_pay)},
                {"level_medium_debt", string(R.string.you_have_receivables_should_pay_admin_contact_you)}};
        for (String[] c : cases) {
            GlobalData.IS_SHOW_WARN_DIALOG = false; // the notice shows once in each app process
            MainActivity main = openWithStatus(c[0]);
            Fragment before = shown(main);
            // The gate replaces the main screen with a new MainScreenFragment, so the wait asks
            // for a different instance, not just the same type.
            waitFor("the new main screen", () -> shown(main) != before && shown(main) instanceof MainScreenFragment);
            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue(notice instanceof InfoDialog && notice.isShowing());
            assertEquals(c[1], ((TextView) notice.findViewById(R.id.messageTxt)).getText().toString());
            notice.findViewById(R.id.okBtn).performClick();

            // Picking the main row again builds another main screen. Because the latest dialog is
            // still this notice, no second notice was shown.
            selectRow(main, 0);
            Fragment again = shown(main);
            waitFor("the main screen again", () -> shown(main) != again);
            assertEquals(notice, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void workingHoursNoticeShowsOnce() {
        logIn("Sami Driver", "966500000001");
        // the first start fetches the settings while the main screen opens
        open();
        // The next start reads these stored settings, so it must wait until the first start has
        // saved them.
        waitFor("the settings", () -> DBFunction.getConfigs() != null);

        // Built without open(): the notice is checked as soon as setup returns, before the main
        // screen arrives.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof WorkHourDialog && notice.isShowing());
        String text = ((TextView) notice.findViewById(R.id.messageTxt)).getText().toString();
        // The 12 is the hour limit from the settings the backend served.
        assertTrue(text, text.startsWith(string(R.string.work_hours_limited) + " 12 " + string(R.string.hours_only)));
        notice.findViewById(R.id.okBtn).performClick();
        waitFor("the main screen", () -> shown(main) instanceof MainScreenFragment);

        open();
        // A third start shows no new dialog, so the notice appeared only once.
        assertEquals(notice, ShadowDialog.getLatestDialog());
    }

    /** The driver's account status changes on the server; the main row, picked again, shows its gate. */
    private MainActivity openWithStatus(String status) {
        // Java's % can return a negative value, so abs keeps the mobile number free of a minus
        // sign. The remainder has at most 8 digits, so each status gets its own number unless two
        // hashes share that remainder.
        MemberModel driver = logIn("Driver " + status, "9665" + Math.abs(status.hashCode() % 100000000));
        UtilityApp.setShowWorkHour(true);
        // The status changes after login, so the stored member still has the old one until the
        // profile is fetched again, which the wait below catches.
        backend.setAccountStatus(driver.id, status);
        MainActivity main = open();
        waitFor("the profile", () -> status.equals(UtilityApp.getUserData().accountStatus));
        selectRow(main, 0);
        return main;
    }

    private MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs the activity up to resumed, but the main screen is added later, so it is
        // polled for.
        waitFor("the main screen", () -> shown(main) instanceof MainScreenFragment);
        return main;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void selectRow(MainActivity main, int row) {
        openDrawer(main);
        ListView rows = main.findViewById(R.id.listItem);
        // The child index is relative to the first visible row; row serves as both position and
        // id.
        rows.performItemClick(rows.getChildAt(row - rows.getFirstVisiblePosition()), row, row);
    }

    /** The drawer slides while it is drawn: each frame draws it on. */
    private static void openDrawer(MainActivity main) {
        main.findViewById(R.id.navic).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View menu = main.findViewById(R.id.navigation_drawer);
        waitFor("the open drawer", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(menu);
        });
    }

    /**
     * The counterpart of openDrawer, used to wait while the drawer slides shut after the back
     * key-down.
     */
    private static void drawerClosed(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View menu = main.findViewById(R.id.navigation_drawer);
        waitFor("the closed drawer", () -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(menu);
        });
    }

    private static void back(MainActivity main) {
        // Both halves of the key are sent, because the back action depends on the key-up as well
        // as the key-down.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static Location fix(double lat, double lng, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        // A 5 m accuracy and the current wall-clock and elapsed-realtime times make the fix look
        // fresh and precise.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @SuppressWarnings("unchecked")
    private static void assertPlace(String path, double lat, double lng) {
        Map<String, Object> driver = (Map<String, Object>) FirebaseDatabase.valueAt(path);
        // Numbers read back from Firebase are Long, so the status is compared as 1L.
        assertEquals(1L, driver.get("status"));
        assertEquals(lat, (Double) driver.get("lat"), 1e-9);
        assertEquals(lng, (Double) driver.get("lng"), 1e-9);
    }

    /** The map stand-in keeps its markers out of reach of the app's API: read them from its field. */
    @SuppressWarnings("unchecked")
    private static void assertCar(MainActivity main, double lat, double lng) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment mapFragment = (SupportMapFragment) shown(main).getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives through a looper callback, not at once, so the test waits for it.
        mapFragment.getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        Field field = GoogleMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        List<Marker> markers = (List<Marker>) field.get(map[0]);
        // Exactly one marker means each fix moved the car's marker rather than adding a new one.
        assertEquals(1, markers.size());
        assertEquals(string(R.string.my_location), markers.get(0).getTitle());
        assertEquals(lat, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(lng, markers.get(0).getPosition().longitude, 1e-9);
    }
}
