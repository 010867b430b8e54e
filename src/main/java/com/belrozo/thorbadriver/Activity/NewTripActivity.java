/*
 * Shows a driver an incoming trip offer with a 25-second countdown, a repeating alert tone and a
 * map, and lets the driver accept or reject it. onCreate binds the views, requests the map,
 * attaches three realtime-database listeners (trip node, driver node, driver's current trip id)
 * and fetches trip details over the API. A successful fetch starts the countdown and fills the
 * views. Accepting writes the driver's details onto the trip and moves to TripDetailsActivity.
 * Rejecting, by button, back press or timer expiry, marks the trip rejected and clears the
 * driver's current trip id. Map drawing needs both the map and tripModel, whichever arrives last.
 */
package com.belrozo.thorbadriver.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.Constants;
import com.belrozo.thorbadriver.Classes.GlobalData;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Dialogs.InfoDialog;
import com.belrozo.thorbadriver.Model.FireBaseModels.FBDriverModel;
import com.belrozo.thorbadriver.Model.FireBaseModels.FBTripModel;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.Model.TripModel;
import com.belrozo.thorbadriver.Model.UserLocationModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.RootApplication;
import com.belrozo.thorbadriver.Utils.ImageHandler;
import com.belrozo.thorbadriver.Utils.MapHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class NewTripActivity extends ActivityBase implements OnMapReadyCallback {

    private LinearLayout loadingProgressLY, failGetDataLY, refreshBtn;
    private TextView failTxt;
    private RelativeLayout dataLY;

    private TextView srcAddressTxt, destAddressTxt, paymentMethodTxt, notesTxt, counterTxt;
    private Button acceptOrderBtn, rejectOrderBtn;
    private LinearLayout locationMapLY;
    /**
     * Read from the "key_trip_id" extra and left at 0 when the intent has no extras; it is both
     * the child key under Trips and the id sent to the API.
     */
    int tripId;
    /**
     * Filled only by a successful API fetch in getTrip and null until then; route drawing waits on
     * it, and acceptTrip edits it and passes it on.
     */
    TripModel tripModel;
    private ProgressBar progressBar;
    /**
     * Started on each successful fetch, it ticks once a second for MAX_TIME seconds and rejects
     * the trip on finish unless it was accepted.
     */
    CountDownTimer downTimer;
    /**
     * Latest value of the trip node; initTrip reads only its status, to detect a customer
     * cancellation.
     */
    FBTripModel fbTripModel;
    InfoDialog infoDialog;
    MemberModel user;
    DatabaseReference tripRef, driverRef;
    /**
     * Kept so onDestroy can detach exactly these listeners from the same references.
     */
    ValueEventListener tripListener, driverListener, currTripListener;
    GoogleMap map;
    SupportMapFragment fragment;
    LatLngBounds.Builder builder;
    /**
     * Heading from prevLoc to newLoc, used as the car marker's rotation; it keeps its last value
     * when either point is missing.
     */
    float bearing;
    Marker carMarker;
    double carLat, carLng;

    /**
     * Countdown length in seconds, also the progress bar maximum.
     */
    final int MAX_TIME = 25;
    /**
     * Seconds left, lowered on each timer tick; after 5 ticks it is 20 and the label reads "20 "
     * followed by the seconds string.
     */
    int counter = MAX_TIME;
    /**
     * newLoc starts from the stored user location, so even the first driver-node update has a
     * previous point to compute a bearing from.
     */
    LatLng prevLoc = null, newLoc = null;
    /**
     * isFirstOpen lets the route be drawn once; isAcceptTrip turns true only after a successful
     * accept write and then blocks rejecting the trip node.
     */
    boolean isFirstOpen = true, isAcceptTrip;

    /**
     * handler, soundRun and toneGenerator form the tone loop; stopTone removes the pending run and
     * clears the generator to end it.
     */
    Handler handler;
    Runnable soundRun;
    ToneGenerator toneGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_trip);
        setTitle(getString(R.string.new_order));

        loadingProgressLY = findViewById(R.id.loadingProgressLY);
        failGetDataLY = findViewById(R.id.failGetDataLY);
        failTxt = findViewById(R.id.failTxt);
        refreshBtn = findViewById(R.id.refreshBtn);
        dataLY = findViewById(R.id.dataLY);
        srcAddressTxt = findViewById(R.id.srcAddressTxt);
        destAddressTxt = findViewById(R.id.destAddressTxt);
        locationMapLY = findViewById(R.id.locationMapLY);

        paymentMethodTxt = findViewById(R.id.paymentMethodTxt);
        notesTxt = findViewById(R.id.notesTxt);
        acceptOrderBtn = findViewById(R.id.acceptOrderBtn);
        rejectOrderBtn = findViewById(R.id.rejectOrderBtn);
        counterTxt = findViewById(R.id.counterTxt);
        progressBar = findViewById(R.id.progressBar);

        // Without extras tripId keeps its default 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tripId = bundle.getInt("key_trip_id");
        }

        // In both branches the fragment gets a getMapAsync request and is placed in mapContainer,
        // so onMapReady is called once the map exists.
        FragmentManager fm = getSupportFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.mapContainer);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fragment.getMapAsync(this);
            fm.beginTransaction().replace(R.id.mapContainer, fragment).commit();
        } else {
            fragment.getMapAsync(this);
            fm.beginTransaction().replace(R.id.mapContainer, fragment).commit();
        }

        user = UtilityApp.getUserData();
        // Trips/<tripId> and Drivers/<user id> are the two nodes this screen reads and writes;
        // user must already be stored, as its id is read here.
        tripRef = RootApplication.fdb.getReference("Trips").child(String.valueOf(tripId));
        driverRef = RootApplication.fdb.getReference("Drivers").child(String.valueOf(user.id));

        // The bar starts full and drains as counter drops.
        progressBar.setMax(MAX_TIME);
        progressBar.setProgress(counter);

        UserLocationModel locationModel = UtilityApp.getUserLocation();
        if (locationModel != null) {
            double lat = locationModel.getLat();
            double lng = locationModel.getLng();
            newLoc = new LatLng(lat, lng);
        }

        // Retrying after a failed fetch runs the same loading sequence again.
        refreshBtn.setOnClickListener(view -> getTrip());

        // 25000 ms in all with a tick every 1000 ms; it is only built here and started by getTrip
        // once the trip has loaded.
        downTimer = new CountDownTimer(MAX_TIME * 1000, 1000) {
            @Override
            public void onTick(long l) {
                counter--;
                progressBar.setProgress(counter);
                counterTxt.setText(counter + " " + getString(R.string.second));
            }

            @Override
            public void onFinish() {
                // Expiry counts as rejection unless the accept write has already succeeded.
                if (!isAcceptTrip) {
                    rejectTrip();
                }
            }
        };

        acceptOrderBtn.setOnClickListener(v -> acceptTrip());
        rejectOrderBtn.setOnClickListener(v -> rejectTrip());
        locationMapLY.setOnClickListener(v -> { });

        // Each change to the trip node is parsed and checked for cancellation;
        // addValueEventListener returns the listener, which is kept for removal.
        tripListener = tripRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing node gives null, which initTrip treats as an empty status.
                fbTripModel = snapshot.getValue(FBTripModel.class);
                initTrip();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // Each driver-node update moves the car: the old current point becomes prevLoc and the new
        // coordinates become newLoc.
        driverListener = driverRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                FBDriverModel driverModel = snapshot.getValue(FBDriverModel.class);

                prevLoc = newLoc;
                LatLng currLoc = new LatLng(driverModel.lat, driverModel.lng);
                newLoc = currLoc;

                float[] dist = new float[1];
                // The bearing is recomputed only when both points exist; for example, the first
                // update with no stored location keeps the previous bearing.
                if (prevLoc != null && newLoc != null) {
                    bearing = MapHandler.CalculateBearingAngle(prevLoc.latitude, prevLoc.longitude, newLoc.latitude, newLoc.longitude);
                    Location.distanceBetween(prevLoc.latitude, prevLoc.longitude, newLoc.latitude, newLoc.longitude, dist);
                }

                // The route and car marker need both a ready map and a loaded trip. isFirstOpen,
                // also cleared when onMapReady draws the route, keeps it to one drawing.
                if (map != null && tripModel != null) {
                    if (isFirstOpen) {
                        isFirstOpen = false;
                        setMapRoute();
                    }

                    // Runs on every update once map and trip are present, replacing the old marker
                    // with one at the new position.
                    setCarMarker();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // A value of 0, or none, means the driver no longer has this trip, so the screen closes.
        // rejectTrip writes 0 itself, so it triggers this too.
        currTripListener = driverRef.child("curr_trip_id").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Reading as Integer lets a missing value come back as null, which counts like 0.
                Integer currTripId = snapshot.getValue(Integer.class);
                if (currTripId == null || currTripId == 0) {
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // The fetch runs after the listeners are attached; the countdown starts only when it
        // succeeds.
        getTrip();


        // Bound to the main looper, so soundRun runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        // Replays the alert tone every second until it is stopped
        soundRun = new Runnable() {
            @Override
            public void run() {
                // stopTone nulls toneGenerator and removes pending runs, so this check ends the
                // loop; otherwise each cycle releases the old generator and playTone builds a
                // fresh one.
                if (toneGenerator != null) {
                    Log.d(this.getClass().getSimpleName(), "ToneGenerator released");
                    toneGenerator.release();
                    toneGenerator = null;
                    playTone();
                }
            }
        };
        // The alert starts at once, before the trip has loaded.
        playTone();
    }

    /**
     * Maps the database status string to a code, and only the code for "cancelled" leads to an
     * action. With fbTripModel null the status is empty, giving -1 and no action.
     */
    private void initTrip() {
        String status = "";
        if (fbTripModel != null)
            status = fbTripModel.status;
        int statusCode = -1;

        switch (status) {
            case "accepted": statusCode = 0; break;
            case "rejected": statusCode = 1; break;
            case "cancelled": statusCode = 2; break;
            case "no_drivers": statusCode = 3; break;
        }

        // The null check stops repeated "cancelled" snapshots from building a second dialog while
        // one exists.
        if (statusCode == 2 && infoDialog == null) {
            infoDialog = new InfoDialog(getActiviy(), getString(R.string.customer_cancel_trip), false, null);
            infoDialog.setCancelable(false);
            // Closing the notice ends the screen.
            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    infoDialog = null;
                    finish();
                }
            });
        }
    }

    /**
     * Makes two independent writes: the trip status, skipped once accepted, and the driver's
     * curr_trip_id, set to 0 on every call. That 0 also fires currTripListener, which closes the
     * screen as well.
     */
    private void rejectTrip() {
        if (tripRef != null && !isAcceptTrip) {
            Map<String, Object> tripMap = new HashMap<>();
            tripMap.put("status", "rejected");

            // The progress dialog call with true comes before the write, and the matching call
            // with false comes in its callback.
            GlobalData.progressDialog(getActiviy(), getString(R.string.please_wait_loading), true);
            // The callback runs whether or not the write failed: it stops the countdown, makes the
            // dialog call with false and closes the screen.
            tripRef.updateChildren(tripMap, (error, ref) -> {
                downTimer.cancel();
                GlobalData.progressDialog(getActiviy(), getString(R.string.please_wait_loading), false);
                finish();
            });
        }

        if (driverRef != null) {
            Map<String, Object> tripMap = new HashMap<>();
            tripMap.put("curr_trip_id", 0);
            driverRef.updateChildren(tripMap);
        }
    }

    /**
     * Copies the driver's profile onto the trip node so the trip records who accepted it, writing
     * "-" for each missing value; a user with no car gets car_brand and car_number "-".
     */
    private void acceptTrip() {
        if (tripRef != null) {
            String carBrand = "-";
            if (user.car != null && user.car.carBrand != null)
                carBrand = user.car.carBrand.name;
            String carNumber = "-";
            if (user.car != null && user.car.plateNumber != null)
                carNumber = user.car.plateNumber;
            String driverAvatar = "-";
            if (user.avatar != null)
                driverAvatar = user.avatar;

            String driverMobile = "-";
            if (user.mobile != null)
                driverMobile = user.mobile;

            String driverName = "-";
            if (user.name != null)
                driverName = user.name;

            Map<String, Object> tripMap = new HashMap<>();
            tripMap.put("car_brand", carBrand);
            tripMap.put("car_number", carNumber);
            tripMap.put("driver_avatar", driverAvatar);
            tripMap.put("driver_mobile", driverMobile);
            tripMap.put("driver_name", driverName);
            // The rating is written as stored, with no fallback.
            tripMap.put("driver_rating", user.rating);
            tripMap.put("status", "accepted");

            GlobalData.progressDialog(getActiviy(), getString(R.string.please_wait_loading), true);
            tripRef.updateChildren(tripMap, (error, ref) -> {
                GlobalData.progressDialog(getActiviy(), getString(R.string.please_wait_loading), false);
                // On success isAcceptTrip is set first, so neither the timer's onFinish nor a
                // later rejectTrip can mark the trip rejected; tripModel is then marked approved
                // and passed on with its id.
                if (error == null) {
                    isAcceptTrip = true;
                    downTimer.cancel();
                    tripModel.status = "approved";
                    tripModel.tripStatusId = Constants.STATUS_APPROVED;
                    Intent intent = new Intent(getActiviy(), TripDetailsActivity.class);
                    intent.putExtra("key_trip_id", tripId);
                    intent.putExtra("key_trip_model", tripModel);
                    startActivity(intent);
                    finish();
                } else {
                    Toast(R.string.fail_accept_trip);
                }
            });
        }
    }

    /**
     * Shows only the loading layout while the API request runs, then either the data layout or the
     * failure layout with its refresh button.
     */
    private void getTrip() {
        loadingProgressLY.setVisibility(View.VISIBLE);
        failGetDataLY.setVisibility(View.GONE);
        dataLY.setVisibility(View.GONE);

        DataFeacher dataFeacher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {

            @Override
            public void Result(Object response, String message, boolean success) {
                loadingProgressLY.setVisibility(View.GONE);
                ResultAPIModel resultAPIModel = (ResultAPIModel) response;
                if (success) {
                    // data is cast to TripModel; the countdown starts even when it is null, but
                    // the views are filled only when it is not.
                    tripModel = (TripModel) resultAPIModel.data;

                    dataLY.setVisibility(View.VISIBLE);
                    downTimer.start();

                    if (tripModel != null)
                        initData();
                } else {
                    failGetDataLY.setVisibility(View.VISIBLE);
                }
            }

        });
        dataFeacher.getTripDetails(tripId, false);
    }

    /**
     * Fills the offer views, using the undefined text for a null or empty drop-off and "-" for a
     * missing payment method or notes.
     */
    private void initData() {
        String src;
        String dest;

        if (tripModel.dropoffToAddress == null) {
            dest = getString(R.string.undefined);
        } else if (tripModel.dropoffToAddress.isEmpty()) {
            dest = getString(R.string.undefined);
        } else {
            dest = tripModel.dropoffToAddress;
        }

        // The pickup address is shown as is, with no fallback.
        src = tripModel.pickupFromAddress;

        srcAddressTxt.setText(src);
        destAddressTxt.setText(dest);

        String paymentMethod = "-";
        if (tripModel.paymentMethod != null)
            paymentMethod = tripModel.paymentMethod;
        paymentMethodTxt.setText(paymentMethod);

        String notes = "-";
        if (tripModel.notes != null)
            notes = tripModel.notes;
        notesTxt.setText(String.valueOf(notes));

        // An API status other than "new", for example "approved", means the offer is no longer
        // open, so the countdown stops and the screen forwards straight to TripDetailsActivity.
        if (!"new".equals(tripModel.status)) {
            downTimer.cancel();
            Intent intent = new Intent(getActiviy(), TripDetailsActivity.class);
            intent.putExtra("key_trip_id", tripId);
            intent.putExtra("key_trip_model", tripModel);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Plays one 200 ms tone and schedules soundRun one second later to replay it; the generator is
     * created lazily on the notification stream at volume 90 of 100.
     */
    private void playTone() {
        Log.d(this.getClass().getSimpleName(), "playTone");
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 90);
            }
            toneGenerator.startTone(ToneGenerator.TONE_CDMA_ANSWER, 200);

            handler.postDelayed(soundRun, 1000);
        } catch (Exception e) {
            // Any exception is only logged; if it happens before postDelayed, no replay is
            // scheduled and the tone loop stops.
            Log.d(this.getClass().getSimpleName(), "Exception while playing sound:" + e);
        }
    }

    /**
     * Leaving the foreground silences the alert; nothing in this class restarts it when the screen
     * returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopTone();
    }

    /**
     * The countdown and the three database listeners end with the screen, so none of them acts on
     * it once it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        downTimer.cancel();
        tripRef.removeEventListener(tripListener);
        driverRef.removeEventListener(driverListener);
        driverRef.child("curr_trip_id").removeEventListener(currTripListener);
    }

    /**
     * Removing the pending soundRun as well as releasing the generator means no queued run can
     * rebuild it afterwards.
     */
    private void stopTone() {
        if (handler != null)
            handler.removeCallbacks(soundRun);
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // selectEventMap covers a trip or location that arrived before the map was ready.
        map = googleMap;
        selectEventMap();
    }

    private void selectEventMap() {

        try {
            // A trip that loaded before the map is drawn here, and isFirstOpen is cleared so the
            // driver listener does not draw the route again.
            if (tripModel != null) {
                isFirstOpen = false;
                setMapRoute();
            }
            if (newLoc != null)
                setCarMarker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the pickup marker and, when known, the drop-off marker, then zooms the camera to fit
     * them together with the driver's position; a fresh bounds builder is made on each call.
     */
    private void setMapRoute() {
        builder = new LatLngBounds.Builder();

        LatLng srcLatLng = new LatLng(tripModel.originLatitude, tripModel.originLongitude);
        map.addMarker(new MarkerOptions()
                .position(srcLatLng)
                .icon(BitmapDescriptorFactory.fromBitmap(ImageHandler.getBitmap(getActiviy(), R.drawable.ic_map_marker)))
                .title(getString(R.string.src_location)));

        if (newLoc != null)
            builder.include(newLoc);
        builder.include(srcLatLng);

        LatLng destLatLng = null;
        // The drop-off counts as missing when either coordinate is 0; with latitude 0, only the
        // driver and pickup go into the bounds.
        if (tripModel.destinationLatitude != 0 && tripModel.destinationLongitude != 0) {
            destLatLng = new LatLng(tripModel.destinationLatitude, tripModel.destinationLongitude);
        }
        if (destLatLng != null) {
            map.addMarker(new MarkerOptions()
                    .position(destLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(ImageHandler.getBitmap(getActiviy(), R.drawable.ic_map_marker_primary)))
                    .title(getString(R.string.dest_location)));
            builder.include(destLatLng);
        }

        // The pickup is always included, so the bounds are never empty when built.
        LatLngBounds llBounds = builder.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        // The camera fits the bounds into a box of full screen width and 23% of screen height,
        // padded by 12% of the width; on a 1080 by 2340 screen that is 1080 by 538 with 129 px
        // padding.
        int bottom = (int) (getResources().getDisplayMetrics().heightPixels * 0.23);
        int padding = (int) (width * 0.12);
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(llBounds, width, bottom, padding));
    }

    /**
     * Keeps a single car marker: the previous one is removed, then a new one is placed at newLoc,
     * rotated by bearing and centred on the point.
     */
    private void setCarMarker() {
        if (carMarker != null)
            carMarker.remove();
        carMarker = map.addMarker(new MarkerOptions().position(newLoc)
                .rotation(bearing)
                .anchor(0.5f, 0.5f)
                .flat(false)
                .icon(BitmapDescriptorFactory.fromBitmap(ImageHandler.getBitmap(getActiviy(), R.drawable.ic_car_up)))
                .title(getString(R.string.my_location)));
    }

    /**
     * Back counts as a rejection; super is not called, so the screen closes through rejectTrip's
     * write callback or the curr_trip_id listener instead.
     */
    @Override
    public void onBackPressed() {
        rejectTrip();
    }

}
