/*
 * Storage and device helpers for the SDK: saved user data is one string in private preferences,
 * plus the Android ID and today's date.
 */
package com.sollaza.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GUtils {
    private static final String PREFERENCES = "ascsdk";
    private static final String USER_DATA = "userData";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing is saved.
     */
    public static String getUserData(Context context) {
        return preferences(context).getString(USER_DATA, null);
    }

    public static void saveUserData(Context context, String data) {
        // apply() updates memory at once and writes to disk in the background, so getUserData sees
        // the value immediately.
        preferences(context).edit().putString(USER_DATA, data).apply();
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getDataForNow() {
        // Locale.US keeps ASCII digits on any device locale; the day follows the device's default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
