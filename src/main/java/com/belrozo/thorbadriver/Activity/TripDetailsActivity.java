/*
 * Screen a driver uses to run one accepted trip. It shows the trip status and one action button
 * for arriving, picking up or finishing. It draws origin, destination and car markers on a Google
 * map, and it follows the trip's Firebase node to react when the customer cancels. Location
 * updates arrive over EventBus while the activity is started. Each one moves the car marker and
 * camera, pushes coordinates to the driver's Firebase node after a move of at least 3 m, and after
 * pickup stores a route point in Realm once the move is at least 8 m. Finishing sums those points
 * into a distance and sends them with the finish request, then goes to cash collection or closes.
 */
package com.belrozo.thorbadriver.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.Constants;
import com.belrozo.thorbadriver.Classes.DBFunction;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Dialogs.InfoDialog;
import com.belrozo.thorbadriver.Dialogs.StatusDialog;
import com.belrozo.thorbadriver.Model.DBDriverLocationModel;
import com.belrozo.thorbadriver.Model.DriverLocationModel;
import com.belrozo.thorbadriver.Model.FireBaseModels.FBTripModel;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.MessageEvent;
import com.belrozo.thorbadriver.Model.ResultAPIModel;
import com.belrozo.thorbadriver.Model.SendFinishTripModel;
import com.belrozo.thorbadriver.Model.TripModel;
import com.belrozo.thorbadriver.Model.TripPriceModel;
import com.belrozo.thorbadriver.Model.UserLocationModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.RootApplication;
import com.belrozo.thorbadriver.Utils.ImageHandler;
import com.belrozo.thorbadriver.Utils.MapHandler;
import com.belrozo.thorbadriver.Utils.NumberHandler;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Expects the extras key_trip_model (a serialized TripModel) and key_trip_id. tripModel is read
 * without a null check in initData, so the model extra has to be present.
 */
public class TripDetailsActivity extends ActivityBase  implements OnMapReadyCallback {

    private TextView statusTxt, arriveTimeTxt, customerNameTxt, pickupBtn, finishBtn, arriveToPickupBtn, carSpeedTxt, markerDivider;
    private LinearLayout passengerInfoLY;
    private ImageView srcMarkerBtn, destMarkerBtn;
    //map section
    SupportMapFragment fragment;
    GoogleMap map;
    /**
     * Starting zoom for the map. updateCamera overwrites it on each location update with the
     * camera's current zoom, truncated to an int.
     */
    int zoomLevel = 18;
    /**
     * Fallback coordinates, used until a saved user location or the first EventBus location
     * replaces them. They also place the car marker and the camera target.
     */
    double lat = 24.764061, lng = 46.778784;
    LatLng srcLatLng, destLatLng;
    LatLngBounds bounds;
    /**
     * Bearing in degrees from the previous fix to the newest one. It keeps its last value between
     * updates and starts at 0, so the first update rotates the camera to 0.
     */
    float bearing;
    /**
     * The car marker. setCarMarker removes it and adds a new one on each update, so only one car
     * marker shows.
     */
    Marker marker;

    UserLocationModel userLocationModel;
    MemberModel user;
    TripModel tripModel;
    int tripId;
    /**
     * tripRef points at Trips/<tripId>. driverRef points at Drivers/<user id> and stays null when
     * no user is logged in.
     */
    DatabaseReference tripRef, driverRef;
    ValueEventListener tripListener;
    /**
     * Latest snapshot of the trip node. It is null when the node does not exist.
     */
    FBTripModel fbTripModel;
    InfoDialog infoDialog;
    /**
     * Shared by the three action buttons. While it is non-null, taps on them create nothing. The
     * dismiss listeners set it back to null.
     */
    StatusDialog statusDialog;
    /**
     * Route points are written to this Realm instance while the trip is picked up.
     * calculateDistance reads them back when the trip finishes. It is closed in onDestroy.
     */
    Realm realm = Realm.getDefaultInstance();

    /**
     * One map reused for every Firebase push. Each push overwrites its three keys.
     */
    Map<String, Object> locationMap = new HashMap<>();
    /**
     * The two most recent fixes. Their distance apart decides what each update stores or sends.
     */
    Location prevLoc = null, newLoc = null;
    /**
     * Makes initCamera run only on the first location that arrives after the map is ready.
     */
    boolean isFirstOpen = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detaiels);
        setTitle(getString(R.string.trip_details));

        cancelBtn = findViewById(R.id.cancelBtn);
        statusTxt = findViewById(R.id.statusTxt);
        arriveTimeTxt = findViewById(R.id.arriveTimeTxt);
        passengerInfoLY = findViewById(R.id.passengerInfoLY);
        customerNameTxt = findViewById(R.id.customerNameTxt);
        pickupBtn = findViewById(R.id.pickupBtn);
        finishBtn = findViewById(R.id.finishBtn);
        arriveToPickupBtn = findViewById(R.id.arriveToPickupBtn);
        carSpeedTxt = findViewById(R.id.carSpeedTxt);
        destMarkerBtn = findViewById(R.id.destMarkerBtn);
        markerDivider = findViewById(R.id.markerDivider);
        srcMarkerBtn = findViewById(R.id.srcMarkerBtn);

        home.setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        // Both branches request the map and commit the fragment synchronously. map stays null
        // until onMapReady arrives later.
        if (fragment == null)
        {
            fragment = SupportMapFragment.newInstance();
            fragment.getMapAsync(this);
            fm.beginTransaction().replace(R.id.map, fragment).commitNowAllowingStateLoss();
        }else{
            fragment.getMapAsync(this);
            fm.beginTransaction().replace(R.id.map, fragment).commitNowAllowingStateLoss();
        }

        tripModel = (TripModel) getIntent().getSerializableExtra("key_trip_model");
        Bundle bundle = getIntent().getExtras();
        if (bundle !=  null)
        {
            // getInt yields 0 when the extra is missing, so tripId would then be 0 for the
            // Firebase path and the API calls.
            tripId = bundle.getInt("key_trip_id");
        }

        if (UtilityApp.isLogin())
        {
            user = UtilityApp.getUserData();
            driverRef = RootApplication.fdb.getReference("Drivers").child(String.valueOf(user.id));
        }

        tripRef = RootApplication.fdb.getReference("Trips").child(String.valueOf(tripId));
        // The listener fires once with the current value and again on every change, and each call
        // re-runs initTrip. onDestroy removes it.
        tripListener = tripRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                fbTripModel = dataSnapshot.getValue(FBTripModel.class);
                initTrip();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // A saved user location replaces the default coordinates before the map centers on them.
        userLocationModel = UtilityApp.getUserLocation();
        if (userLocationModel != null)
        {
            lat = userLocationModel.getLat();
            lng = userLocationModel.getLng();
        }
        // initData needs the view fields found above and tripModel from the intent, so it runs
        // after both are set.
        initData();
        initListeners();
    }

    /**
     * Shows the customer name (or "-" when there is no client) and the status text. It then shows
     * exactly one action button by tripStatusId: arrive for approved, pickup for arrived, finish
     * for picked up. Any other id leaves the layout's default visibility.
     */
    private void initData()
    {
        String cName = "-";
        if (tripModel.client != null)
            cName = tripModel.client.name;
        customerNameTxt.setText(cName);

        initStatus();

        switch (tripModel.tripStatusId)
        {
            case Constants.STATUS_APPROVED: //الكابتن في الطريق
                arriveToPickupBtn.setVisibility(View.VISIBLE);
                pickupBtn.setVisibility(View.GONE);
                finishBtn.setVisibility(View.GONE);
                break;
            case Constants.STATUS_ARRIVED: // الكابتن وصل بالانتظار
                arriveToPickupBtn.setVisibility(View.GONE);
                pickupBtn.setVisibility(View.VISIBLE);
                finishBtn.setVisibility(View.GONE);
                break;
            case Constants.STATUS_PICKEDUP: // جاري الرحلة
                arriveToPickupBtn.setVisibility(View.GONE);
                pickupBtn.setVisibility(View.GONE);
                finishBtn.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initListeners()
    {
        srcMarkerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LatLng latLng = srcLatLng;
                String dLabel = getString(R.string.src_location);
                MapHandler.OpenGoogleMapDirectionIntent(getActiviy(), dLabel, latLng.latitude, latLng.longitude);
            }
        });
        // destMarkerBtn is made visible only in setTripLocations, and only after destLatLng is set
        // there.
        destMarkerBtn.setOnClickListener(v -> {
            LatLng latLng = destLatLng;
            String dLabel = getString(R.string.dest_location);
            MapHandler.OpenGoogleMapDirectionIntent(getActiviy(), dLabel, latLng.latitude, latLng.longitude);
        });

        arriveToPickupBtn.setOnClickListener(v -> {
            // The null check stops a second tap from creating another dialog. The dialog's
            // callback runs arriveToPickup whatever arguments it receives.
            if (statusDialog == null)
            {
                statusDialog = new StatusDialog(getActiviy(), R.color.colorPrimary2,
                        getString(R.string.arrive_to_pickup), getString(R.string.arrive_to_custmer_to_pickup), new DataFetcherCallBack() {
                    @Override
                    public void Result(Object object, String type, boolean status) {
                        arriveToPickup();
                    }
                });
                // Clearing the field on dismiss lets the same button, or another one, open a
                // dialog again.
                statusDialog.setOnDismissListener(new ClearStatusDialogOnDismiss(TripDetailsActivity.this));
            }
        });

        pickupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusDialog == null)
                {
                    statusDialog = new StatusDialog(getActiviy(), R.color.colorPrimary2,
                            getString(R.string.pickup_passenger), getString(R.string.custmer_pickedup)
                            , new CustomerPickedupCallBack(TripDetailsActivity.this));
                    statusDialog.setOnDismissListener(new ClearStatusDialogOnDismiss(TripDetailsActivity.this));
                }
            }
        });
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusDialog == null)
                {
                    statusDialog = new StatusDialog(getActiviy(), R.color.colorPrimary2, getString(R.string.finish_trip), getString(R.string.want_finish_order_completely)
                            , new DataFetcherCallBack() {
                        @Override
                        public void Result(Object object, String type, boolean status) {
                            finishTrip();
                        }
                    });
                    // This lambda does the same job as ClearStatusDialogOnDismiss.
                    statusDialog.setOnDismissListener(dialog -> statusDialog = null);
                }
            }
        });
        //passenger info
        passengerInfoLY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The customer details screen receives the same serialized trip model this screen
                // was started with.
                Intent intent = new Intent(getActiviy(), TripCustomerDetailsActivity.class);
                intent.putExtra("key_trip_model", tripModel);
                startActivity(intent);
            }
        });
    }
    /**
     * The empty body swallows the back key, so this screen is not left through it during a trip.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Location events reach this activity only between onStart and onStop, so none arrive
        // while another screen, such as TripCollectActivity, covers it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are released only in onDestroy. After realm.close, addToLocalDB and
        // calculateDistance can no longer use this instance.
        tripRef.removeEventListener(tripListener);
        realm.close();
    }

    /**
     * Maps tripModel.status to the status line. A null status becomes an empty string because a
     * switch on a null String throws. "completed" and unknown values leave the text unchanged.
     */
    private void initStatus()
    {
        String status = "";
        if (tripModel.status != null)
        {
            status = tripModel.status;
        }
        switch (status)
        {
            case "approved":
                statusTxt.setText(getString(R.string.go_to_client));
                break;
            case "arrived":
                statusTxt.setText(getString(R.string.client_arrived_pick_him));
                break;
            case "pickedup":
                statusTxt.setText(getString(R.string.client_picked_go_ahead));
                break;
            case "completed":

                break;
        }
    }

    /**
     * Reacts to the Firebase trip status, and only "cancelled" does anything. It shows a
     * non-cancelable info dialog, and dismissing that dialog clears the field and finishes the
     * activity.
     */
    private void initTrip()
    {
        String status = "";
        if (fbTripModel != null)
        {
            status = fbTripModel.status;
        }
        switch (status)
        {
            case "accepted": // موافق
                break;
            case "rejected": // تم الرفض
                break;
            case "cancelled":  // تم الالغاء
                // The null check stops later changes to the trip node from stacking more
                // cancellation dialogs.
                if (infoDialog == null)
                {
                    infoDialog = new InfoDialog(getActiviy(), getString(R.string.customer_cancel_trip), false, null);
                    infoDialog.setCancelable(false);
                    infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            infoDialog = null;
                            finish();
                        }
                    });
                }
                break;
            case "no_drivers":
                break;
        }
    }

    /**
     * Runs on the main thread for each event. Only events of type "data" are handled, and their
     * payload must be a Location.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        if (event.type.equals("data"))
        {
            // The newest fix moves to prevLoc before the new one is stored. On the first event
            // prevLoc is null.
            prevLoc = newLoc;

            Location location =  (Location) event.data;
            newLoc = location;
            // distance[0] stays 0 when there is no previous fix, so the first update neither
            // stores a track point nor pushes to Firebase.
            float [] distance = {0};
            if (prevLoc != null && newLoc != null)
            {
                bearing =  prevLoc.bearingTo(newLoc);
                Location.distanceBetween(prevLoc.getLatitude(),  prevLoc.getLongitude(), newLoc.getLatitude(), newLoc.getLongitude(), distance);
                Log.i(getClass().getSimpleName(), "Log distanceBetween " + distance[0]);
            }

            lat = location.getLatitude();
            lng = location.getLongitude();
            userLocationModel = UtilityApp.getUserLocation();
            if (userLocationModel == null)
            {
                userLocationModel = new UserLocationModel(lat, lng);
                UtilityApp.setUserLocation(userLocationModel);
            }
            String kmh = "0 " + getString(R.string.kmh);
            // For example, a 5 m move while picked up is sent to Firebase (at least 3) but not
            // stored (under 8). A 10 m move does both.
            if ("pickedup".equals(tripModel.status) && distance[0] >= 8)
            {
                // save location to local db
                addToLocalDB();
            }
            if (distance[0] >= 3)
            {
                //send data to firebase
                double speed = location.getSpeed() * 3.6;
                kmh = NumberHandler.roundDouble2(speed) + " " + getString(R.string.kmh);
                sendLocationToFirebase();
            }
            carSpeedTxt.setText(kmh);
            // Before onMapReady, map is null and only the speed text and Firebase are updated.
            if (map != null)
            {
                // The first fix after the map is ready frames origin and car together. Every later
                // update just follows the car.
                if (isFirstOpen)
                {
                    isFirstOpen = false;
                    initCamera();
                }
                setCarMarker();
                /// change position camera
                updateCamera(bearing);
            }
        }
    }

    /**
     * Redraws the car at the current lat/lng. The old marker is removed first so only one stays on
     * the map.
     */
    private void setCarMarker()
    {
        LatLng latLng = new LatLng(lat, lng);
        if (marker != null)
            marker.remove();
        marker = map.addMarker(new MarkerOptions().position(latLng)
                .anchor(0.5f, 0.5f)
                .flat(false)
                .icon(BitmapDescriptorFactory.fromBitmap(ImageHandler.getBitmap(getActiviy(), R.drawable.ic_car_up)))
                .title(getString(R.string.my_location)));
    }

    /**
     * Stores newLoc as one route point in its own Realm transaction. With no fix yet, nothing is
     * written, and that includes the pickup point requested by customerPickedup.
     */
    private void addToLocalDB()
    {
        if (newLoc != null)
        {
            DBDriverLocationModel dbDriverLocationModel = new DBDriverLocationModel();
            dbDriverLocationModel.lat = newLoc.getLatitude();
            dbDriverLocationModel.lng = newLoc.getLongitude();

            realm.beginTransaction();
            realm.copyToRealm(dbDriverLocationModel);
            realm.commitTransaction();
        }
    }

    /**
     * Updates only the status, lat and lng children of the driver node and leaves its other
     * children as they are. The push is skipped when driverRef is null.
     */
    private void sendLocationToFirebase()
    {
        locationMap.put("status", 1);
        locationMap.put("lat", lat);
        locationMap.put("lng", lng);
        if (driverRef !=  null)
            driverRef.updateChildren(locationMap);
    }

    /**
     * Keeps the current zoom (truncated, so 17.6 becomes 17) and tilt from the old camera
     * position, and centers on the car rotated to the travel bearing.
     */
    private void updateCamera(float bearing) {
        CameraPosition oldPos = map.getCameraPosition();
        zoomLevel = (int) oldPos.zoom;
        CameraPosition pos = CameraPosition.builder(oldPos)
                .bearing(bearing)
                .target(new LatLng(lat, lng))
                .zoom(zoomLevel)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
    }

    /**
     * Fits the trip origin and the current car position into a box as wide as the screen and 23%
     * of its height, with padding of 10% of the width. A 1080 x 2400 screen gives 1080 x 552 with
     * 108 px padding.
     */
    private void initCamera() {
        LatLng oldLatLang = new LatLng(lat, lng);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(srcLatLng);
        builder.include(oldLatLang);
        bounds = builder.build();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.23);
        int padding = (int) (width * 0.10);
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
    }

    /**
     * Stores the map for the location handler, which skips all map work while it is null.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        selectEventMap();
    }

    /**
     * Centers on the current coordinates at zoomLevel without animation, then adds the trip
     * markers and the car. Any exception in these steps is caught and printed.
     */
    private void selectEventMap() {
        try {
            LatLng latLng = new LatLng(lat, lng);
            CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(latLng, zoomLevel);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            map.moveCamera(cameraUpdate);

            setTripLocations();
            setCarMarker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTripLocations()
    {
        // srcLatLng is set here, before the first initCamera call can include it in the bounds.
        srcLatLng = new LatLng(tripModel.originLatitude, tripModel.originLongitude);
        map.addMarker(new MarkerOptions().position(srcLatLng).icon(BitmapDescriptorFactory.
                fromBitmap(ImageHandler.getBitmap(getActiviy(), R.drawable.ic_map_marker)))
                .title(getString(R.string.src_location_track)));

        // The destination marker and its button appear only when both coordinates are non-zero.
        // Otherwise destLatLng stays null.
        if (tripModel.destinationLatitude != 0 && tripModel.destinationLongitude != 0) {
            destLatLng = new LatLng(tripModel.destinationLatitude, tripModel.destinationLongitude);
            markerDivider.setVisibility(View.VISIBLE);
            destMarkerBtn.setVisibility(View.VISIBLE);
            map.addMarker(new MarkerOptions().position(destLatLng).icon(BitmapDescriptorFactory.fromBitmap(ImageHandler.getBitmap(getActiviy(), R.drawable.ic_map_marker_primary))).title(getString(R.string.dest_location_track)));
        }

        // Tapping any marker's info window opens directions to that marker, using its title as the
        // label, and this includes the car marker.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                LatLng latLng = marker.getPosition();
                String dLabel = marker.getTitle();
                MapHandler.OpenGoogleMapDirectionIntent(getActiviy(), dLabel, latLng.latitude, latLng.longitude);
            }
        });
    }

    /**
     * Sends the arrival request for tripId. On success it swaps to the pickup button and marks the
     * local model "arrived". Error, fail or a false status only shows a toast and leaves the
     * buttons as they were.
     */
    final void arriveToPickup()
    {
        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object object, String type, boolean status) {
                if (type.equals("error")) {
                    Toast(R.string.error_in_data);
                } else if (type.equals("fail")) {
                    Toast(R.string.fail_to_get_data);
                } else {
                    if (status)
                    {
                        arriveToPickupBtn.setVisibility(View.GONE);
                        finishBtn.setVisibility(View.GONE);
                        pickupBtn.setVisibility(View.VISIBLE);

                        tripModel.status = "arrived";
                        initStatus();
                    }
                    else {
                        Toast(R.string.fail_send_request);
                    }

                }
            }
        }).arriveCustomer(tripId, true);
    }

    /**
     * Sends the pickup request. On success it shows only the finish button and marks the model
     * "pickedup". From then on, location updates of 8 m or more store route points.
     */
    final void customerPickedup()
    {
        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object object, String type, boolean status) {
                if (type.equals("error")) {
                    Toast(R.string.error_in_data);
                } else if (type.equals("fail")) {
                    Toast(R.string.fail_to_get_data);
                } else {
                    if (status)
                    {
                        pickupBtn.setVisibility(View.GONE);
                        arriveToPickupBtn.setVisibility(View.GONE);
                        finishBtn.setVisibility(View.VISIBLE);

                        tripModel.status = "pickedup";
                        initStatus();
                        // store pickup location as first track point
                        addToLocalDB();
                    }
                    else {
                        Toast(R.string.fail_send_request);
                    }

                }
            }
        }).pickupCustomer(tripId, true);
    }

    /**
     * Builds the finish payload from the stored Realm track: the distance in km, zero driver
     * waiting, and every route point. The reply is handled like FinishTripCallBack, apart from its
     * toast messages.
     */
    private void finishTrip() {
        Object[] results = calculateDistance();
        // Both casts match what calculateDistance puts in its array: a Double and a list of
        // DriverLocationModel.
        double distance = (double)results[0];
        List < DriverLocationModel> list = (List)results[1];

        SendFinishTripModel sendFinishTripModel = new SendFinishTripModel();
        sendFinishTripModel.distance_in_km = distance;
        sendFinishTripModel.driver_waiting_client = 0;
        sendFinishTripModel.route_points =  list;

        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object object, String type, boolean status) {
                if (type.equals("error")) {
                    Toast(R.string.error_in_data);
                } else if (type.equals("fail")) {
                    Toast(R.string.fail_to_get_data);
                } else {
                    if (status)
                    {
                        // update trip value
                        ResultAPIModel apiModel = (ResultAPIModel) object;
                        // With no data in the reply, the price stays 0, and that value is passed
                        // on to the collect screen.
                        double price = 0;
                        if (apiModel.data != null)
                        {
                            price = ((TripPriceModel) apiModel.data).costOfTrip;
                        }
                        // The track is cleared only after calculateDistance has already read it
                        // for this request.
                        tripModel.status = "completed";

                        // delete data from realm db
                        DBFunction.clearTripTrack();

                        // A cash trip keeps this activity open beneath TripCollectActivity.
                        if (tripModel.paymentMethodId == Constants.PAYMENT_CASH) // cash
                        {
                            // open screen to collect cash
                            Intent intent = new Intent(getActiviy(), TripCollectActivity.class);
                            intent.putExtra("key_username", tripModel.client != null ? tripModel.client.getName() : "-");
                            intent.putExtra("key_trip_price", price);
                            intent.putExtra("key_trip_id", tripId);
                            startActivity(intent);
                        }
                        else {
                            // Other payment methods mark the driver active, save the user and
                            // close this screen.
                            user.active = 1;
                            UtilityApp.setUserData(user);
                            finish();
                        }

                    }
                    else {
                        Toast(R.string.fail_send_request);
                    }

                }
            }
        }).finishTrip(tripId, sendFinishTripModel, true);
    }

    /**
     * Returns [distance in km as Double, route points]. Segment lengths are added up from two
     * points on. With one point, the distance is 0 and only that point is sent.
     */
    private Object[] calculateDistance()
    {
        // Slot 0 holds the distance as a Double and slot 1 the list of route points.
        Object [] objects = new Object[2];
        double distance = 0;
        List<DriverLocationModel> trackLocations = new ArrayList<>();
        List <DBDriverLocationModel> localLocations;
        float [] rdistance = {0};
        // Reads every stored route point through the activity's Realm instance, which has to be
        // still open.
        localLocations = realm.where(DBDriverLocationModel.class).findAll();
        if (localLocations.size() > 1)
        {
            // For example, three points 100 m and 250 m apart give 350 m, sent as 0.35 km, with
            // all three points in the list.
            for (int i = 0; i < localLocations.size(); i++)
            {
                DBDriverLocationModel locationModel = localLocations.get(i);
                trackLocations.add(new DriverLocationModel(locationModel.lat, locationModel.lng));
                if (i > 0)
                {
                    DBDriverLocationModel prevLocationModel = localLocations.get(i - 1);
                    Location.distanceBetween(prevLocationModel.lat, prevLocationModel.lng,
                            locationModel.lat, locationModel.lng, rdistance);
                    // distanceBetween writes each segment's length in metres into rdistance[0],
                    // and that one slot is reused for every pair.
                    distance += rdistance[0];
                }
            }
        }
        else
        {
            if (localLocations.size() > 0)
            {
                DBDriverLocationModel locationModel = localLocations.get(0);
                trackLocations.add(new DriverLocationModel(locationModel.lat, locationModel.lng));
            }
        }

        // The conditional's type is double, so the 0 literal is boxed as a Double too, and the
        // cast in finishTrip holds in both cases.
        objects[0] = distance > 0 ? distance / 1000 : 0;
        objects[1] = trackLocations;
        return objects;
    }
}
