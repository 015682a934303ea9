package com.telvator.bfglib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelrorix.engine.android.GameApplication;

public class bfgManager {
    private static bfgManager mInstance = null;

    public static synchronized bfgManager sharedInstance() {
        if (mInstance == null) {
            mInstance = new bfgManager();
        }
        return mInstance;
    }

    /**
     * True when the device has a connected network. Without one it returns false, and with
     * showAlert it also tells the user, on the main thread, that the store needs a connection.
     */
    public boolean checkForInternetConnection(boolean showAlert) {
        final Context context = GameApplication.getApp();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        if (showAlert) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "The store needs an internet connection.", Toast.LENGTH_LONG).show();
                }
            });
        }
        return false;
    }
}
