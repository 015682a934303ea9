/*
 * Receives connectivity broadcasts and tells native code and the static hasInternet flag whether
 * the device is online. The changed network type from the broadcast only picks a log label. The
 * online answer always comes from the active network, so every branch sends 1 or 0 to
 * MainActivity._Instance.nativeInternetConnection with the same meaning.
 */
package com.pelrorix.engine.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class InternetStateReceiver extends BroadcastReceiver {
    /**
     * Last connectivity state seen; false until the first broadcast arrives.
     */
    public static boolean hasInternet = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getInt returns 0 when the extra is absent, which equals TYPE_MOBILE, so such a broadcast
        // is labeled Mobile.
        int networkType = intent.getExtras().getInt(ConnectivityManager.EXTRA_NETWORK_TYPE);

        boolean isWiFi = networkType == ConnectivityManager.TYPE_WIFI;

        boolean isMobileData = networkType == ConnectivityManager.TYPE_MOBILE;

        // The broadcast names the network that changed; the active network tells whether the
        // device is still online, since another type may be up when this one goes down.
        NetworkInfo info = connectivityManager.getNetworkInfo(networkType);
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = active != null && active.isConnected();

        // The three branches differ only in their log label. Each sends 1 and sets true when
        // connected, and sends 0 and sets false otherwise.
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
