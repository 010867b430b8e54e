/*
 * Shows the driver's home screen: a profile card, an availability toggle and a map that follows
 * the driver's live position. onActivityCreated attaches a child SupportMapFragment, loads the
 * logged-in user and their Firebase "Drivers" child, restores the last saved coordinates, wires
 * the buttons and starts the location-settings check. Once settings are satisfied, through the
 * check itself, the resolution result in onActivityResult or the GoogleApiClient connecting,
 * checkPermissions starts LocationService. onMessageEvent takes EventBus "data" events carrying a
 * Location, updates the shared lat, lng and bearing fields, redraws the marker and camera, and
 * pushes the position to Firebase. onStop saves lat and lng so the next creation centres there.
 */
package com.belrozo.thorbadriver.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrozo.thorbadriver.ApiHandler.DataFeacher;
import com.belrozo.thorbadriver.ApiHandler.DataFetcherCallBack;
import com.belrozo.thorbadriver.Classes.GlobalData;
import com.belrozo.thorbadriver.Classes.LocationService;
import com.belrozo.thorbadriver.Classes.UtilityApp;
import com.belrozo.thorbadriver.Dialogs.StatusDialog;
import com.belrozo.thorbadriver.Model.MemberModel;
import com.belrozo.thorbadriver.Model.MessageEvent;
import com.belrozo.thorbadriver.Model.UserLocationModel;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.RootApplication;
import com.belrozo.thorbadriver.Utils.ImageHandler;
import com.belrozo.thorbadriver.Utils.NumberHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DatabaseReference;
import com.kcode.permissionslib.main.OnRequestPermissionsCallBack;
import com.kcode.permissionslib.main.PermissionCompat;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainScreenFragment extends FragmentBase implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    /**
     * Request code passed when launching the settings resolution and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS_GPS = 1;
    static final int DElAY_TIME = 300;

    private ImageView userImg;
    private TextView driverNameTxt;
    private RatingBar driverRating;
    private TextView rateTxt;
    private TextView carTypeTxt;
    private TextView carNumberTxt;
    private TextView statusBtn;
    private TextView carSpeedTxt;
    private FloatingActionButton myLocationBtn;

    Activity activity;
    SupportMapFragment fragment;
    /**
     * Set only in onMapReady, so it is null until this screen's map is ready. onMessageEvent and
     * the my-location button check for that.
     */
    GoogleMap map;
    GoogleApiClient googleApiClient;
    /**
     * Camera zoom shared by all camera moves; the my-location button and updateCamera reset it
     * from the map's current zoom, truncated to an int.
     */
    int zoomLevel = 18;
    /**
     * Default centre used until a stored UserLocationModel or a live fix replaces it; the marker,
     * the camera target and the Firebase update all read these two fields.
     */
    double lat = 24.764061, lng = 46.778784;
    /**
     * Degrees from the previous fix to the newest one, applied as the camera bearing by
     * updateCamera and the my-location button.
     */
    float bearing;
    /**
     * Mirrors user.isActive() through initStatusBtn and is flipped only after the server confirms
     * a status change.
     */
    boolean isAvailable;
    MemberModel user;
    StatusDialog statusDialog;
    UserLocationModel userLocationModel;
    /**
     * Lets the very first fix be sent to Firebase without the distance check, since no previous
     * fix exists to measure from.
     */
    boolean isFirstRun = true;
    DatabaseReference driverRef;
    /**
     * One map reused for every Firebase update; each send overwrites the same three keys.
     */
    Map<String, Object> locationMap = new HashMap<>();
    /**
     * The last two fixes; onMessageEvent shifts newLoc into prevLoc before storing the incoming
     * one, so bearing and distance are always between consecutive fixes.
     */
    Location prevLoc = null;
    Location newLoc = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_screen, container, false);
        activity = getActivity();
        myLocationBtn = view.findViewById(R.id.myLocationBtn);
        userImg = view.findViewById(R.id.userImg);
        driverNameTxt = view.findViewById(R.id.driverNameTxt);
        driverRating = view.findViewById(R.id.driverRating);
        rateTxt = view.findViewById(R.id.rateTxt);
        carTypeTxt = view.findViewById(R.id.carTypeTxt);
        carNumberTxt = view.findViewById(R.id.carNumberTxt);
        statusBtn = view.findViewById(R.id.statusBtn);
        carSpeedTxt = view.findViewById(R.id.carSpeedTxt);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        FragmentManager fm = getChildFragmentManager();
        // The existing map fragment is reused if the child manager still holds one; either way the
        // map is requested asynchronously and the fragment is committed into R.id.map, and
        // onMapReady receives the map later.
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fragment.getMapAsync(this);
            fm.beginTransaction().replace(R.id.map, fragment).commit();
        } else {
            fragment.getMapAsync(this);
            fm.beginTransaction().replace(R.id.map, fragment).commit();
        }
        // driverRef is set only for a logged-in user; sendLocationToFirebase skips its update
        // while it is null.
        if (UtilityApp.isLogin()) {
            user = UtilityApp.getUserData();
            driverRef = RootApplication.fdb.getReference("Drivers").child(String.valueOf(user.id));
        }
        // The location saved in onStop seeds lat and lng, so selectEventMap first centres on the
        // last known position rather than the defaults.
        userLocationModel = UtilityApp.getUserLocation();
        if (userLocationModel != null) {
            lat = userLocationModel.getLat();
            lng = userLocationModel.getLng();
        }
        initListener();
        displayLocationSettingsRequest();
        initData();
    }

    /**
     * Fills the profile card from user, so it must run after user is loaded in onActivityCreated;
     * it ends by syncing the status button.
     */
    private void initData() {
        driverNameTxt.setText(user.getName());
        rateTxt.setText(String.valueOf(user.rating));
        driverRating.setRating((float) user.rating);
        // Brand and plate fall back to "-" when either the car or the field itself is null.
        String carType = user.car != null && user.car.carBrand != null ? user.car.carBrand.name : "-";
        String plateNo = user.car != null && user.car.plateNumber != null ? user.car.plateNumber : "-";
        carTypeTxt.setText(carType);
        carNumberTxt.setText(plateNo);
        // The avatar path is appended to a fixed base address and loaded as a bitmap, with
        // error_logo shown as the placeholder.
        Glide.with(activity).asBitmap().load("https://media-server.example/" + user.avatar).apply(RequestOptions.placeholderOf(R.drawable.error_logo)).into(userImg);
        initStatusBtn();
    }

    private void initListener() {
        // Recentres on the last known lat and lng with the current bearing while keeping the
        // user's zoom; the click does nothing until the map is ready.
        myLocationBtn.setOnClickListener(v -> {
            if (map == null)
                return;
            CameraPosition mCameraPosition = map.getCameraPosition();
            zoomLevel = (int) mCameraPosition.zoom;
            CameraUpdate newCameraPosition =
                    CameraUpdateFactory.newCameraPosition(
                            new CameraPosition.Builder(mCameraPosition)
                                    .bearing(bearing)
                                    .target(new LatLng(lat, lng))
                                    .zoom(zoomLevel)
                                    .build());
            map.animateCamera(newCameraPosition);
        });
        statusBtn.setOnClickListener(v -> {
            // At most one status dialog exists at a time: one is built only when the field is
            // null, and the dismiss listener clears the field so a later click can build another.
            if (statusDialog == null) {
                String title;
                String body;
                int color;
                // The dialog offers the opposite state: a busy driver sees the green "available
                // now" texts, an available driver sees the busy texts in colorPrimary2.
                if (!isAvailable) {
                    title = activity.getString(R.string.available_now);
                    body = activity.getString(R.string.can_recieve_orders);
                    color = R.color.green4;
                } else {
                    title = activity.getString(R.string.busy_now);
                    body = activity.getString(R.string.can_not_recieve_orders);
                    color = R.color.colorPrimary2;
                }
                statusDialog = new StatusDialog(activity, color, title, body, new DataFetcherCallBack() {
                    @Override
                    public void Result(Object res, String status, boolean isValid) {
                        DataFeacher DF = new DataFeacher(activity, new DataFetcherCallBack() {
                            @Override
                            public void Result(Object res, String status, boolean isValid) {
                                if (status.equals("error"))
                                    Toast(R.string.error_in_data);
                                else if (status.equals("fail"))
                                    Toast(R.string.fail_to_get_data);
                                else if (isValid) {
                                    // On success the flag is flipped, copied into user.active and
                                    // persisted through UtilityApp, then initStatusBtn re-reads
                                    // isActive so the label, the flag and the saved user agree.
                                    isAvailable =!isAvailable;
                                    user.active =isAvailable;
                                    UtilityApp.setUserData(user);
                                    initStatusBtn();
                                }
                            }
                        });
                        // Requests the opposite of the current state: available sends 0, busy
                        // sends 1. Local state changes only in the success branch above, so an
                        // error or failure leaves the button and the saved user unchanged.
                        DF.changeDriverStatus(isAvailable ? 0 : 1, true);
                    }
                });
                statusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        statusDialog = null;
                    }
                });
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }

    /**
     * The label names the action, not the state: an available driver sees "be busy", a busy driver
     * sees "be available".
     */
    private void initStatusBtn() {
        isAvailable = user.isActive();
        if (isAvailable)
            statusBtn.setText(activity.getString(R.string.be_busy));
        else
            statusBtn.setText(activity.getString(R.string.be_available));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Once stored here, the map is centred on the current lat and lng and the car marker is
        // drawn; before this callback, code that needs the map skips its work.
        map = googleMap;
        selectEventMap();
    }

    @SuppressLint("MissingPermission")
    private void selectEventMap() {
        try {
            // The built-in my-location layer stays off; the driver's position is shown by the
            // custom car marker instead.
            map.setMyLocationEnabled(false);
            CameraUpdate center =
                    CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(lat, lng), zoomLevel));
            map.moveCamera(center);
            setMapMarker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayLocationSettingsRequest() {
        // The client connects asynchronously, and onConnected calls checkPermissions, so the
        // permission flow can start from there as well as from the settings check below.
        googleApiClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        SettingsClient client = LocationServices.getSettingsClient(activity);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> completedTask) {
                try {
                    // getResult rethrows a settings failure as ApiException; when the settings
                    // already satisfy the request, the flow goes straight to permissions.
                    LocationSettingsResponse response = completedTask.getResult(ApiException.class);
                    checkPermissions();
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        // When the user can fix the settings, the system dialog is launched under
                        // REQUEST_CHECK_SETTINGS_GPS, the code that onActivityResult handles; if
                        // launching fails, the exception is swallowed and nothing further happens.
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS_GPS);
                            } catch (IntentSender.SendIntentException
                                    | ClassCastException e) {
                            }
                            break;
                        // When the settings cannot be changed, this path stops without starting
                        // the location service.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Asks for both fine and coarse location. On grant it sets GlobalData.IS_START_LOCATION, posts
     * a "visibility" event and starts LocationService; on denial only a toast is shown. It can be
     * reached from several paths, so the request may run more than once.
     */
    private void checkPermissions() {
        PermissionCompat.Builder build = new PermissionCompat.Builder(activity);
        build.addPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.ACCESS_COARSE_LOCATION});
        build.addPermissionRationale(getString(R.string.should_allow_permission));
        build.addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
            @Override
            public void onGrant() {
                GlobalData.IS_START_LOCATION = true;
                EventBus.getDefault().post(new MessageEvent("visibility"));
                // From Android O, services started by an app must be started as foreground
                // services, so startForegroundService is used there and plain startService before
                // it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent serviceIntent = new Intent(activity, LocationService.class);
                    ContextCompat.startForegroundService(activity, serviceIntent);
                } else {
                    Intent mIntent = new Intent(activity, LocationService.class);
                    activity.startService(mIntent);
                }
            }

            @Override
            public void onDenied(String permission) {
                Toast(R.string.some_permission_denied);
            }
        });
        build.build().request();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        checkPermissions();
    }

    private void getMyLocation2() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            SmartLocation.with(activity).location()
                    .oneFix()
                    .start(new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            zoomLevel = 18;
                            lat = location.getLatitude();
                            lng = location.getLongitude();
                            CameraUpdate center =
                                    CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(lat, lng), zoomLevel));
                            map.moveCamera(center);
                            Toast(R.string.success_get_your_location);

                        }
                    });
        } else
            showGPSDisabledAlertToUser();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so registration is guarded against
        // double registration. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Persisting lat and lng here lets onActivityCreated restore them as the first map centre
        // next time.
        UtilityApp.setUserLocation(new UserLocationModel(lat, lng));
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Events keep coming while stopped, so live fixes are still sent; they end with the screen.
        EventBus.getDefault().unregister(this);
        // Disconnects the client connected in displayLocationSettingsRequest.
        googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only "data" events are handled here; other types, such as the "visibility" event posted
        // in checkPermissions, are ignored.
        if (event.type.equals("data")) {
            prevLoc = newLoc;
            newLoc = (Location) event.data;
            float[] results = new float[1];
            // Bearing and distance need two fixes; on the first one results[0] stays 0 and bearing
            // keeps its previous value.
            if (prevLoc != null && newLoc != null) {
                bearing = prevLoc.bearingTo(newLoc);
                Location.distanceBetween(prevLoc.getLatitude(), prevLoc.getLongitude(), newLoc.getLatitude(), newLoc.getLongitude(), results);
            }
            Location myLocation = newLoc;
            zoomLevel = 18;
            lat = myLocation.getLatitude();
            lng = myLocation.getLongitude();
            // Speed stays "0" unless the fix is sent after moving; getSpeed is in metres per
            // second and ×3.6 gives km/h, so 5 m/s becomes 18 km/h before roundDouble2.
            String speed = "0 " + activity.getString(R.string.kmh);
            // Send the first fix, then only after moving at least 3 meters
            if (isFirstRun) {
                isFirstRun = false;
                sendLocationToFirebase();
            } else if (results[0] >= 3) {
                speed = NumberHandler.roundDouble2(myLocation.getSpeed() * 3.6D) + " " + activity.getString(R.string.kmh);
                sendLocationToFirebase();
            }
            carSpeedTxt.setText(speed);
            // clear removes the previous marker before a new one is added, so only one car marker
            // is shown; camera and marker updates are skipped until onMapReady has stored the map.
            if (map != null) {
                map.clear();
                updateCamera(bearing);
                setMapMarker();
            }

        }
    }

    @SuppressLint("MissingPermission")
    private void setMapMarker() {
        LatLng latLng = new LatLng(lat, lng);
        // Anchor (0.5, 0.5) centres the car icon on the position, and flat(false) keeps it facing
        // the screen when the camera bearing changes.
        map.addMarker(new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 0.5f)
                .flat(false)
                .icon(BitmapDescriptorFactory.fromBitmap(ImageHandler.getBitmap(activity, R.drawable.ic_car_up)))
                .title(getString(R.string.my_location)));
    }

    /**
     * Keeps the current zoom, truncated to an int (16.7 becomes 16), and moves instantly to the
     * new target and bearing.
     */
    private void updateCamera(float bearing) {
        CameraPosition oldPos = map.getCameraPosition();
        zoomLevel = (int) oldPos.zoom;
        CameraPosition pos = CameraPosition.builder(oldPos).bearing(bearing).target(new LatLng(lat, lng)).zoom(zoomLevel).build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
    }

    private void sendLocationToFirebase() {
        // updateChildren writes only these three keys under the driver's node, leaving its other
        // children as they are; status is always 1.
        locationMap.put("status", 1);
        locationMap.put("lat", lat);
        locationMap.put("lng", lng);
        if (driverRef != null) {
            driverRef.updateChildren(locationMap);
        }
    }

    /**
     * Builds a non-cancelable prompt whose Enable button opens the system location settings and
     * whose Cancel button only closes it.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(getString(R.string.enable_gps))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.enable),
                        new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                dialog.cancel();
                                Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                                dialog.cancel();
                            }
                        });
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(@NonNull final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings-resolution request is handled: an accepted change leads to
        // checkPermissions, a refusal only logs.
        if (requestCode == REQUEST_CHECK_SETTINGS_GPS) {
            if (resultCode == Activity.RESULT_OK) {
                checkPermissions();
            } else {
                Log.i(getClass().getName(), "Log gps disabled");
            }
        }
    }
}
