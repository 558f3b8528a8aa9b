/*
 * Keeps the running Application in a static field so static helpers can reach its context, strings
 * and display metrics without one being passed in. It also turns each connectivity broadcast into
 * a NetworkConnectionChangedEvent on the default EventBus. Every static getter reads sInstance, so
 * they work only after onCreate has run.
 */
package velbeto.dribbbleapp;

import velbeto.dribbbleapp.event.NetworkConnectionChangedEvent;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.greenrobot.event.EventBus;

/**
 * The application: gives static access to its context, resources and screen size.
 */
public class ShotBucketApplication extends Application {

    private static ShotBucketApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the receiver is registered, so the static getters work as soon as the first
        // broadcast can arrive.
        sInstance = this;
        // Posts connection changes to the screens that handle NetworkConnectionChangedEvent.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With no active network getActiveNetworkInfo returns null, which is posted as
                // disconnected, as is a network that is present but not yet connected.
                NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                EventBus.getDefault().post(new NetworkConnectionChangedEvent(info != null && info.isConnected()));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static String getResourceString(int resId, Object... formatArgs) {
        return sInstance.getString(resId, formatArgs);
    }

    public static int getDeviceWidth() {
        return sInstance.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight() {
        return sInstance.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getPxFromDp(int dp) {
        // The float product is rounded to the nearest pixel: at density 1.5, 10 dp gives 15 px and
        // 3 dp gives 4.5, rounded to 5 px.
        return Math.round(dp * sInstance.getResources().getDisplayMetrics().density);
    }
}
