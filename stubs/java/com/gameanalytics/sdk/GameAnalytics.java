/*
 * Both log switches below do nothing in this stub, unlike GameAnalytics, where they turn its
 * console info and verbose logging on or off.
 */
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GameAnalytics SDK: it keeps each event that it is given and reports it
 * through android.util.Log, tag "GameAnalytics". Nothing is sent anywhere.
 */
public class GameAnalytics {
    private static final String TAG = "GameAnalytics";
    public static final List<String> events = new ArrayList<String>();

    public static void configureBuild(String build) {
        Log.d(TAG, "build " + build);
    }

    public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
        Log.d(TAG, "initialized with game key " + gameKey);
    }

    public static void setEnabledInfoLog(boolean enabled) {
    }

    public static void setEnabledVerboseLog(boolean enabled) {
    }

    public static void addDesignEventWithEventId(String eventId, double value) {
        keep("design " + eventId + " " + value);
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
            String cartType, String receipt, String store, String signature) {
        keep("business " + currency + " " + amount + " " + itemType + " " + itemId + " " + cartType + " " + store);
    }

    private static synchronized void keep(String event) {
        events.add(event);
        Log.d(TAG, event);
    }
}
