/*
 * Hosts the game and ties its services to the activity lifecycle. onCreate records the instance,
 * then starts native code, reporting, analytics with its deep-link request, billing and the ad
 * SDK, in that order. onResume and onPause forward to analytics, and onPause also stops reporting.
 * onDestroy shuts down reporting, analytics and billing before the platform's own teardown, and
 * every activity result is passed to billing.
 */
package com.pelrorix.engine.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sollaza.sdk.ASCSDK;
import com.telvator.bfglib.bfgpurchase.billing.Billing;
import com.telvator.bfglib.bfgreporting.analytics.AnalyticsWrapper;

/**
 * The game's activity. The engine sets the product's id, price and currency here before it calls
 * PelrorixReporting.reportPurchase(), and reaches the store's billing through _Billing.
 */
public class MainActivity extends Activity {
    /**
     * Set in onCreate, so it stays null until a MainActivity is created and then refers to the
     * latest one.
     */
    public static MainActivity _Instance = null;
    public static String _ProductID = null;
    public static String _ProductPrice = null;
    public static String _ProductCurrency = null;
    public boolean ActivityWillBeShown = false;
    public Billing _Billing = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _Instance = this;
        NdkBundle.initNDK(this);
        PelrorixReporting.sharedInstance().initialize(this);
        AnalyticsWrapper.init(getApplication());
        AnalyticsWrapper.requestDeepLink(this);
        _Billing = Billing.create(this);
        // Started here and released by cleanupService in onDestroy, so _Billing is set for every
        // later callback.
        _Billing.startUsingService();
        ASCSDK.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsWrapper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsWrapper.onPause(this);
        PelrorixReporting.sharedInstance().stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _Billing.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        PelrorixReporting.sharedInstance().shutdown();
        AnalyticsWrapper.shutdown(this);
        _Billing.cleanupService();
        super.onDestroy();
    }

    public String getProductID() {
        return _ProductID;
    }

    public native void nativeInternetConnection(int connected);
}
