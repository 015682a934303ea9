package com.pelrorix.engine.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Relays connectivity broadcasts to native code as 1 or 0 and mirrors the result in hasInternet.
 */
public class InternetStateReceiver extends BroadcastReceiver {
    public static boolean hasInternet = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the extras without a null check, so a broadcast without extras throws here.
        int networkType = intent.getExtras().getInt(ConnectivityManager.EXTRA_NETWORK_TYPE);

        boolean isWiFi = networkType == ConnectivityManager.TYPE_WIFI;

        boolean isMobileData = networkType == ConnectivityManager.TYPE_MOBILE;

        // This is the state of the network type named in the broadcast only. A disconnect of one
        // type sets hasInternet false even if another type is still up.
        NetworkInfo info = connectivityManager.getNetworkInfo(networkType);
        boolean isConnected = info.isConnected();

        if (isWiFi) {
            if (isConnected) {
                Log.i("APP_TAG", "Wi-Fi - CONNECTED");
                MainActivity._Instance.nativeInternetConnection(1);
                hasInternet = true;

            } else {
                Log.i("APP_TAG", "Wi-Fi - DISCONNECTED");
                MainActivity._Instance.nativeInternetConnection(0);
                hasInternet = false;
            }
        } else if (isMobileData) {
            if (isConnected) {
                Log.i("APP_TAG", "Mobile - CONNECTED");
                MainActivity._Instance.nativeInternetConnection(1);
                hasInternet = true;
            } else {
                Log.i("APP_TAG", "Mobile - DISCONNECTED");
                MainActivity._Instance.nativeInternetConnection(0);
                hasInternet = false;
            }

        } else {
            if (isConnected) {
                Log.i("APP_TAG", info.getTypeName() + " - CONNECTED");
                MainActivity._Instance.nativeInternetConnection(1);
                hasInternet = true;
            } else {
                Log.i("APP_TAG", info.getTypeName() + " - DISCONNECTED");
                MainActivity._Instance.nativeInternetConnection(0);
                hasInternet = false;
            }

        }
    }
}
