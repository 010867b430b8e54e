/*
 * Shows a map with the driver's details and wires the host activity in as the listener for
 * busy-status changes. onCreateView binds the views, creates the GPS tracker and a battery-change
 * filter, and stores the activity, its context and the status button in static fields shared by
 * every instance. The lifecycle methods forward each call to the MapView. They register the two
 * battery receivers on resume when those are non-null and unregister them on pause and destroy.
 * onStop broadcasts a bare "stop" action, and setUpMapIfNeeded centres the camera on the tracker's
 * position whenever a map is held.
 */
package com.belrozo.thorbadriver.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.thorbadriver.CustomView.views.CustomTextView;
import com.belrozo.thorbadriver.CustomView.views.MyButton;
import com.belrozo.thorbadriver.Model.DriverObject;
import com.belrozo.thorbadriver.Model.TankSise;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.Utils.GPSTracker;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class MapViewFragment extends FragmentBase {
    CustomTextView fullname;
    CustomTextView rating;
    CustomTextView carType;
    CustomTextView MobileNo;
    RatingBar ratingBar;
    MapView mMapView;
    int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    LocationCallback mLocationCallback;
    private boolean mLocationPermissionGranted;
    FusedLocationProviderClient client;
    GPSTracker gps;
    /**
     * Static, so the value is shared by every instance of this fragment and stays set after its
     * view is gone.
     */
    static Context context;
    static Double latitude, longitude;
    IntentFilter intentfilter;
    Boolean loactionEnabled = false;
    private GoogleMap googleMap;
    RecyclerView recyclerView;
    public static MyButton booklater, changestatues;
    /**
     * The host activity cast to ChangeStatues in onCreateView.
     */
    static ChangeStatues changeStatues;
    ArrayList<TankSise> tankSiseArrayList;
    ArrayList<DriverObject> arrayList;
    public static int BLevel;
    public static Activity activity;
    DriverObject driverObject;
    Dialog changestausdailog;
    LocationManager lm;
    public static boolean isChareged;
    /**
     * Registered in onResume only when set, using the battery-changed filter.
     */
    BroadcastReceiver Charegereceiver;
    public BroadcastReceiver mBatInfoReceiver;
    BroadcastReceiver registerReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's container adds the returned view itself.
        View rootView = inflater.inflate(R.layout.location_fragment, container, false);
        activity = getActivity();

        mMapView = rootView.findViewById(R.id.mapView);
        changestatues = rootView.findViewById(R.id.changestatues);
        fullname = rootView.findViewById(R.id.name);
        rating = rootView.findViewById(R.id.rating);
        carType = rootView.findViewById(R.id.car_type);
        MobileNo = rootView.findViewById(R.id.mobile_no);
        ratingBar = rootView.findViewById(R.id.ratingBar);

        gps = new GPSTracker(getActivity());
        tankSiseArrayList = new ArrayList<>();
        arrayList = new ArrayList<>();
        // A single filter is reused for both battery receivers in onResume.
        intentfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context = getActivity();

        // Throws ClassCastException when the host activity does not implement ChangeStatues.
        changeStatues = (ChangeStatues) getActivity();

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs each lifecycle call forwarded by hand, or the map stops updating and leaks
        // its resources.
        mMapView.onResume();

        // Each receiver is registered only when non-null, so a receiver that was never assigned is
        // skipped.
        if (Charegereceiver != null) {
            getActivity().registerReceiver(Charegereceiver, intentfilter);
        }

        if (mBatInfoReceiver != null) {
            getActivity().registerReceiver(mBatInfoReceiver, intentfilter);
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The empty catch swallows it, and a throw on the first call skips the second.
        try {
            getActivity().unregisterReceiver(mBatInfoReceiver);
            getActivity().unregisterReceiver(Charegereceiver);
        } catch (IllegalArgumentException e) {
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();

        // After onPause has already unregistered both receivers, these calls throw, and the catch
        // absorbs that.
        try {
            getActivity().unregisterReceiver(mBatInfoReceiver);
            getActivity().unregisterReceiver(Charegereceiver);
        } catch (IllegalArgumentException e) {
        }


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Carries only the action "stop", with no extras, so any receiver registered for that
        // action gets it.
        Intent intent = new Intent();
        intent.setAction("stop");
        getActivity().sendBroadcast(intent);
    }


    /**
     * Implemented by the host activity, which is told whether the driver is now busy.
     */
    public interface ChangeStatues {

        void onChanged(boolean isbusy);

    }


    private void setUpMapIfNeeded() {
        // While no map is held, the method does nothing.
        if (googleMap != null) {
            // Zoom 15 frames roughly street level around the tracker's current coordinates.
            LatLng latLng = new LatLng(gps.getLatitude(), gps.getLongitude());
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)      // Sets the center of the map to location user
                    .zoom(15)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        }
    }
}
