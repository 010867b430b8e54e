/*
 * Runs the trip flow against the backend and the Firebase tree it writes. The main screen, started
 * with location permission and GPS on, starts the location service. An offer from the backend
 * makes it open the offer screen, and each later screen is built from the intent the previous one
 * started. GPS fixes are fed through the shadowed LocationManager a second apart. Results are
 * checked in three places: the screens' text, values under Trips/ and Drivers/ in Firebase, and
 * the trip as the backend holds it. Every screen opened through open is remembered so the @After
 * method can destroy it along with the service.
 */
package com.belrozo.thorbadriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrozo.thorbadriver.Activity.NewTripActivity;
import com.belrozo.thorbadriver.Activity.TripCollectActivity;
import com.belrozo.thorbadriver.Activity.TripCustomerDetailsActivity;
import com.belrozo.thorbadriver.Activity.TripDetailsActivity;
import com.belrozo.thorbadriver.Classes.Constants;
import com.belrozo.thorbadriver.Classes.LocationService;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.MessageEvent;
import com.belrozo.thorbadriver.Model.TripModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Trips: an offer is accepted (then driven to the cash collection), rejected or cancelled by the customer. */
@RunWith(RobolectricTestRunner.class)
public class TripTest extends AppTestBase {
    /**
     * Controllers of screens opened with open, newest first. closeScreens destroys them in that
     * order, so a test that destroys one itself must remove it from here first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Set by the first offer call and destroyed in closeScreens. It stays null in tests that never
     * call offer.
     */
    private ServiceController<LocationService> service;
    private MemberModel driver;
    /**
     * Null until the first offer call. Later calls in the same test reuse it, so each further
     * offer opens from the same main screen.
     */
    private MainActivity main;
    /**
     * The most recently offered trip. The Firebase and backend checks and showing all read it, so
     * each new offer or driven call moves them all to the new trip.
     */
    private int tripId;

    /**
     * A cash offer (payment method 1) is accepted and then driven to its collection. Along the way
     * every stage is checked on the screen, in Firebase and on the backend.
     */
    @Test
    public void acceptedCashTripIsDrivenToItsCollection() {
        NewTripActivity offer = offer(1);
        String shown = screenText(offer.getWindow().getDecorView());
        // The offer screen must show both addresses, the payment method as Cash, and the notes
        // passed to offerTrip.
        for (String text : new String[]{"King Fahd Road", "Olaya Street", "Cash", "Gate 2"})
            assertTrue(shown, shown.contains(text));
        // The first tone played is TONE_CDMA_ANSWER.
        assertEquals(ToneGenerator.TONE_CDMA_ANSWER, ShadowToneGenerator.getPlayedTones().get(0).type());
        // Three seconds of looper time must bring the countdown bar below 25. The counter text
        // then shows that same number followed by the seconds unit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int left = ((ProgressBar) offer.findViewById(R.id.progressBar)).getProgress();
        assertTrue("counts down: " + left, left < 25);
        assertEquals(left + " " + string(R.string.second), text(offer, R.id.counterTxt));
        fix(24.6990, 46.6800); // the driver's position reaches Drivers/<id>: the offer's map shows the trip and the car
        Set<String> titles = new HashSet<>();
        // The map and its marker list are private fields, read by reflection. Comparing sets
        // requires exactly these three titles: none missing and no other title.
        GoogleMap map = ReflectionHelpers.getField(offer, "map");
        for (Marker marker : ReflectionHelpers.<List<Marker>>getField(map, "markers"))
            titles.add(marker.getTitle());
        assertEquals(Set.of(string(R.string.src_location), string(R.string.dest_location), string(R.string.my_location)), titles);

        offer.findViewById(R.id.acceptOrderBtn).performClick();
        // Accepting starts the trip details screen with the trip model already marked approved.
        Intent drive = nextStarted(offer);
        assertEquals(Constants.STATUS_APPROVED, ((TripModel) drive.getSerializableExtra("key_trip_model")).tripStatusId);
        TripDetailsActivity details = open(TripDetailsActivity.class, drive);
        // The accept writes the driver's answer under Trips/<id>: status accepted, the driver's
        // name and the car's plate number.
        Map<?, ?> answer = (Map<?, ?>) FirebaseDatabase.valueAt("Trips/" + tripId);
        assertEquals("accepted", answer.get("status"));
        assertEquals("Sami Driver", answer.get("driver_name"));
        assertEquals(driver.car.plateNumber, answer.get("car_number"));
        // The backend's copy of the trip is approved too.
        assertEquals("approved", backend.trip(tripId).get("status").getAsString());
        assertEquals(string(R.string.go_to_client), text(details, R.id.statusTxt));
        assertTrue(screenText(details.getWindow().getDecorView()).contains(string(R.string.src_location) + "\n" + string(R.string.dest_location)));

        details.findViewById(R.id.passengerInfoLY).performClick();
        Activity client = open(TripCustomerDetailsActivity.class, nextStarted(details));
        assertTrue(screenText(client.getWindow().getDecorView()).contains("Huda Client"));
        details.findViewById(R.id.srcMarkerBtn).performClick();
        Intent directions = nextStarted(details);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions intent targets the pickup point. daddr starts with 24.7,46.68, the
        // offer's pickup coordinates as the app writes them.
        assertTrue(directions.getData().toString(), directions.getData().getQueryParameter("daddr").startsWith("24.7,46.68"));

        // Each step taps its button, confirms the dialog and waits for the next step's button.
        step(details, R.id.arriveToPickupBtn, R.id.pickupBtn);
        assertEquals("arrived", backend.trip(tripId).get("status").getAsString());
        // This fix has to arrive before the pickup step, so the track that step starts begins at
        // the pickup point.
        fix(24.7000, 46.6800);
        step(details, R.id.pickupBtn, R.id.finishBtn); // the track starts at the pickup point
        fix(24.7100, 46.6850); // a track of two points: the distance is their segment
        // Finishing leaves no button to wait for. It starts the collection screen instead, which
        // is taken next.
        step(details, R.id.finishBtn, 0);
        Intent collectIntent = nextStarted(details);

        // Recomputes the expected fare on its own: the distance between the two fixes in km, then
        // 10 plus km × 2 rounded to cents, and the sum rounded to cents again. These points lie
        // about 1.2 km apart, so the fare is about 12.4.
        float[] metres = new float[1];
        Location.distanceBetween(24.7000, 46.6800, 24.7100, 46.6850, metres);
        double km = metres[0] / 1000.0;
        double cost = Math.round((10 + Math.round(km * 2 * 100) / 100.0) * 100) / 100.0;
        JsonObject trip = backend.trip(tripId);
        // The backend receives exactly the measured distance and both track points.
        assertEquals(km, trip.get("distance_in_km").getAsDouble(), 1e-9);
        assertEquals(2, trip.getAsJsonArray("route_points").size());
        // The fare reaches the collection screen under key_trip_price.
        assertEquals(cost, collectIntent.getDoubleExtra("key_trip_price", 0), 1e-9);

        TripCollectActivity collect = open(TripCollectActivity.class, collectIntent);
        assertEquals(cost + " " + string(R.string.SAR), text(collect, R.id.priceTxt));
        assertEquals("Huda Client", text(collect, R.id.passengerNameTxt));
        TextView amount = collect.findViewById(R.id.collectPriceTxt);
        amount.setText("."); // not a number: asked again
        collect.findViewById(R.id.collectBtn).performClick();
        assertEquals(string(R.string.invalid_input), amount.getError().toString());
        // An amount of 10 passes the number check but is below the fare of about 12.4, so the
        // confirm dialog that opens carries the note.
        amount.setText("10");
        collect.findViewById(R.id.collectBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.noteLY).getVisibility()); // less than the fare needs its note
        assertEquals(string(R.string.collect_note), ((TextView) confirm.findViewById(R.id.noteTxt)).getText().toString());
        // Confirming returns to MainActivity, and the backend records the collection with the
        // amount kept to two decimals.
        confirm.findViewById(R.id.okBtn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(collect).getComponent().getClassName());
        trip = backend.trip(tripId);
        assertEquals("collected", trip.get("status").getAsString());
        assertEquals("10.00", trip.get("collected_amount").getAsString());
    }

    /**
     * A rejected offer and an offer left to run out end the same way in Firebase: the trip's
     * status becomes rejected and the driver's curr_trip_id returns to 0.
     */
    @Test
    public void rejectedOrExpiredOfferGoesBack() {
        NewTripActivity offer = offer(2);
        offer.findViewById(R.id.rejectOrderBtn).performClick();
        waitFor("the offer to close", offer::isFinishing);
        assertEquals("rejected", FirebaseDatabase.valueAt("Trips/" + tripId + "/status"));
        // The expected value is 0L, so the value read back must be a Long; an Integer 0 would not
        // be equal.
        assertEquals(0L, FirebaseDatabase.valueAt("Drivers/" + driver.id + "/curr_trip_id"));
        assertEquals("rejected_by_driver", backend.trip(tripId).get("status").getAsString());

        // The second offer reuses the same main screen, which opens a new offer screen for the new
        // trip.
        NewTripActivity unanswered = offer(2);
        // 25 seconds of looper time lets the unanswered offer's countdown run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        waitFor("the offer to expire", unanswered::isFinishing);
        assertEquals("rejected", FirebaseDatabase.valueAt("Trips/" + tripId + "/status"));
        assertEquals(0L, FirebaseDatabase.valueAt("Drivers/" + driver.id + "/curr_trip_id"));
    }

    /**
     * Clearing Drivers/<id>/curr_trip_id must close the offer. Once destroyed, the offer must
     * neither redraw its markers on a new fix nor answer the trip when its countdown would have
     * ended, so the status stays new.
     */
    @Test
    public void aWithdrawnOfferNoLongerActs() {
        NewTripActivity offer = offer(2);
        fix(24.6990, 46.6800);
        List<Marker> markers = ReflectionHelpers.getField(ReflectionHelpers.getField(offer, "map"), "markers");
        Map<String, Object> withdrawn = new HashMap<>();
        withdrawn.put("curr_trip_id", null); // no trip stored any more
        FirebaseDatabase.getInstance().getReference("Drivers").child(String.valueOf(driver.id)).updateChildren(withdrawn);
        waitFor("the offer to close", offer::isFinishing);
        // The offer is the newest controller. It is taken out of opened before being destroyed so
        // closeScreens does not destroy it a second time.
        opened.remove(0).pause().stop().destroy();
        // A copy of the markers as they stood, to compare with the live list after the next fix.
        List<Marker> shown = new ArrayList<>(markers);
        fix(24.6995, 46.6805); // the driver moves on: the closed offer's map is left as it was
        assertEquals(shown, markers);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25)); // its countdown's time
        assertEquals("new", FirebaseDatabase.valueAt("Trips/" + tripId + "/status"));
    }

    /**
     * The details screen must cope with a trip whose client and status are null. A location event
     * shows a speed of 0, and finishing still starts the next screen, passing "-" as the user
     * name.
     */
    @Test
    public void aTripWithNoClientOrStatusIsDrivenToItsCollection() {
        driver = logIn("Sami Driver", "966500000001");
        // approve, arrive and pickup are applied on the backend, so the screen opens at the finish
        // step.
        TripModel trip = driven("approve", "arrive", "pickup");
        trip.client = null;
        trip.status = null;
        TripDetailsActivity details = open(TripDetailsActivity.class, showing(trip));
        // The fix goes straight over EventBus as a data event. The location has no speed set,
        // hence 0 km/h.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.TYPE_DATA, at(24.7000, 46.6800)));
        assertEquals("0 " + string(R.string.kmh), text(details, R.id.carSpeedTxt));
        step(details, R.id.finishBtn, 0);
        assertEquals("-", nextStarted(details).getStringExtra("key_username"));
    }

    /**
     * A destroyed details screen must not show a dialog when its trip is cancelled. A new details
     * screen must take a location event before its map is ready without failing.
     */
    @Test
    public void aClosedTripScreenLeavesItsTripAndTheNextScreenAlone() {
        driver = logIn("Sami Driver", "966500000001");
        // This controller is not added to opened; it is destroyed within the test.
        ActivityController<TripDetailsActivity> first = Robolectric.buildActivity(TripDetailsActivity.class, showing(driven("approve"))).setup();
        shadowOf(Looper.getMainLooper()).idle(); // its map is ready
        first.pause().stop().destroy();
        backend.cancelTrip(tripId);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Only create is called, so the screen has not started and its map is not ready when the
        // event arrives. It is destroyed right after, outside opened.
        ActivityController<TripDetailsActivity> next = Robolectric.buildActivity(TripDetailsActivity.class, showing(driven("approve"))).create();
        next.get().onMessageEvent(new MessageEvent(MessageEvent.TYPE_DATA, at(24.7000, 46.6800))); // before its map is ready
        next.destroy();
    }

    @Test
    public void customersCancelClosesTheOffer() {
        // The customer's cancellation reaches the open offer as a notice dialog, and its OK button
        // closes the offer.
        NewTripActivity offer = offer(1);
        backend.cancelTrip(tripId);
        waitFor("the cancel notice", () -> ShadowDialog.getLatestDialog() != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.customer_cancel_trip), ((TextView) notice.findViewById(R.id.messageTxt)).getText().toString());
        notice.findViewById(R.id.okBtn).performClick();
        waitFor("the offer to close", offer::isFinishing);
    }

    /**
     * A logged-in driver on the main screen with location on (the screen starts the location
     * service), offered a trip by the backend: the offer screen the main screen opens, loaded.
     */
    private NewTripActivity offer(int paymentMethodId) {
        // Only the first call in a test logs in, grants location, turns GPS on and opens the main
        // screen with its service.
        if (main == null) {
            driver = logIn("Sami Driver", "966500000001");
            UtilityApp.setShowWorkHour(true);
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            // The GPS provider is enabled on the shadowed LocationManager so location updates can
            // be requested and delivered.
            shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            main = open(MainActivity.class, new Intent(app, MainActivity.class));
            // A one-element array lets the lambda hand back the started service's intent, since
            // locals captured by a lambda must be effectively final.
            Intent[] started = new Intent[1];
            waitFor("the location service", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
            // The service is built from that intent and given one start command with flags 0 and
            // start id 1.
            service = Robolectric.buildService(LocationService.class, started[0]).create().startCommand(0, 1);
        }
        // Every offer uses the same addresses, coordinates, notes and client name; only the
        // payment method varies.
        tripId = backend.offerTrip(driver.id, "King Fahd Road", 24.7000, 46.6800, "Olaya Street", 24.7200, 46.6900,
                paymentMethodId, "Gate 2", "Huda Client");
        // The offer makes the main screen start NewTripActivity, which the test builds from that
        // intent and records in opened.
        NewTripActivity offer = open(NewTripActivity.class, nextStarted(main));
        // Waits until the data layout is visible, i.e. the offer screen has loaded the trip.
        waitFor("the trip", () -> offer.findViewById(R.id.dataLY).getVisibility() == View.VISIBLE);
        return offer;
    }

    /** A trip offered to the driver and driven on by the given actions, as the server sends it. */
    private TripModel driven(String... actions) {
        // Each action is sent with an empty JSON body. The trip is then parsed into a TripModel
        // from the backend's JSON.
        tripId = backend.offerTrip(driver.id, "King Fahd Road", 24.7000, 46.6800, "Olaya Street", 24.7200, 46.6900, 1, "Gate 2", "Huda Client");
        for (String action : actions)
            backend.driveTrip(tripId, action, new JsonObject());
        return new Gson().fromJson(backend.trip(tripId), TripModel.class);
    }

    private Intent showing(TripModel trip) {
        // The screen receives both the id and the model, under key_trip_id and key_trip_model.
        return new Intent(RuntimeEnvironment.getApplication(), TripDetailsActivity.class).putExtra("key_trip_id", tripId).putExtra("key_trip_model", trip);
    }

    /** Taps a step's button, confirms its dialog and waits for the next step's button (0: none). */
    private static void step(Activity activity, int button, int next) {
        activity.findViewById(button).performClick();
        // The latest dialog must be the confirmation opened by this click; its confirm button
        // carries out the step.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        if (next != 0)
            waitFor("the next step", () -> activity.findViewById(next).getVisibility() == View.VISIBLE);
    }

    /** A GPS fix a second after the last one. */
    private static void fix(double lat, double lng) {
        // Advancing the clock one second first keeps consecutive fixes a second apart in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(at(lat, lng));
        // Idling delivers the simulated location to its listeners before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Five-metre accuracy. The wall-clock time and SystemClock's elapsed realtime, which
        // Robolectric's clock drives, stamp the fix as current.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup creates, starts and resumes the screen. The controller goes to the head of opened
        // so teardown runs newest first.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(0, controller);
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Closes what the test opened, so no screen of it keeps listening to the next test's events. */
    @After
    public void closeScreens() {
        // Pauses, stops and destroys each screen newest first, then destroys the service if offer
        // started one.
        for (ActivityController<?> controller : opened)
            controller.pause().stop().destroy();
        if (service != null)
            service.destroy();
    }
}
