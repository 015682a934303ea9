package com.pelrorix.engine.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's activity. The engine sets the product's id, price and currency here before it calls
 * PelrorixReporting.reportPurchase().
 */
public class MainActivity extends Activity {
    public static MainActivity _Instance = null;
    public static String _ProductID = null;
    public static String _ProductPrice = null;
    public static String _ProductCurrency = null;
    public boolean ActivityWillBeShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _Instance = this;
        NdkBundle.initNDK(this);
        PelrorixReporting.sharedInstance().initialize(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PelrorixReporting.sharedInstance().stop();
    }

    @Override
    protected void onDestroy() {
        PelrorixReporting.sharedInstance().shutdown();
        super.onDestroy();
    }

    public String getProductID() {
        return _ProductID;
    }

    public native void nativeInternetConnection(int connected);
}
