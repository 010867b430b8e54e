/*
 * Runs as a started service that turns the application's location tracking on in onStartCommand
 * and off in onDestroy. On Android 8.0 and later it also creates a notification channel and moves
 * to the foreground with a notification built from that channel alone. START_STICKY asks the
 * system to recreate it after it is killed.
 */
package com.belrozo.thorbadriver.Classes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import com.belrozo.thorbadriver.RootApplication;

public class LocationService extends Service {

    public static final String BROADCAST_ACTION = "Calling_Action";
    Intent intent;

    public LocationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent mIntent, int flags, int startId) {
        super.onStartCommand(mIntent, flags, startId);
        // Runs on every start request, not just the first, so repeated starts call
        // startGetLocation again.
        RootApplication.startGetLocation();

        // From Android O on, the service has to run in the foreground with a notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "thorba_driver";
            NotificationChannel channel = null;
            channel = new NotificationChannel(CHANNEL_ID,
                    "thorba_driver_channel",
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.enableLights(true);
            channel.setLightColor(Color.YELLOW);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not add a second one, so repeated
            // starts reuse it.
            manager.createNotificationChannel(channel);

            Notification notification = new Notification.Builder(this, CHANNEL_ID).build();
            // The id is derived from the clock, in the range 1 to 10000, as 0 is not a valid id. For
            // example, 1700000012345 % 10000 + 1 gives 2346.
            int id = (int) (System.currentTimeMillis() % 10000) + 1;
            startForeground(id, notification);
        }
        // When the system recreates the service it may call onStartCommand with a null intent,
        // which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        RootApplication.stopGetLocation();
        super.onDestroy();
    }

    private void initCallUser() {
    }


}
