package com.telvator.bfglib;

import com.pelrorix.engine.android.GameApplication;
import com.telvator.bfglib.bfgutils.bfgLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The values of the asset bfg_first_launch_settings.json, read once from the application's
 * assets.
 */
public class bfgSettings {
    private static final String TAG = "bfgSettings";
    private static final String FILE = "bfg_first_launch_settings.json";
    private static JSONObject mSettings = null;

    /**
     * Returns defaultValue for a key that the file does not hold.
     */
    public static synchronized String getString(String key, String defaultValue) {
        if (mSettings == null) {
            mSettings = new JSONObject();
            try (InputStream in = GameApplication.getApp().getAssets().open(FILE)) {
                mSettings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (IOException | JSONException e) {
                bfgLog.e(TAG, "Cannot read " + FILE, e);
            }
        }
        return mSettings.optString(key, defaultValue);
    }
}
