package com.sollaza.sdk;

import android.app.Activity;
import android.content.Context;

import com.sollaza.sdk.log.Log;
import com.sollaza.sdk.plugin.ASCAdVideo;
import com.sollaza.sdk.plugin.ASCMobile;
import com.sollaza.sdk.plugin.ASCUserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's entry: the first init(Activity) reads the settings asset, then starts the user
 * statistics and the plugins; a later call only makes the new activity the SDK's context.
 */
public class ASCSDK {
    private static final String TAG = "ASCSDK";
    private static final String SETTINGS = "ascsdk.properties";
    private static ASCSDK _instance;
    private final Properties settings = new Properties();
    private Activity context;
    private ISDKListener listener;

    private ASCSDK() {
    }

    public static ASCSDK getInstance() {
        if (null == _instance)
            _instance = new ASCSDK();
        return _instance;
    }

    public void init(Activity activity) {
        boolean started = context != null;
        context = activity;
        if (started) return;
        try (InputStream in = activity.getAssets().open(SETTINGS)) {
            settings.load(in);
        } catch (IOException e) {
            Log.d(TAG, "Cannot read " + SETTINGS + ": " + e);
        }
        ASCUserInfo.getInstance().init(activity);
        ASCAdVideo.getInstance().init();
        ASCMobile.getInstance().init();
    }

    public Context getContext() {
        return context;
    }

    /**
     * The value of a key of the SDK's settings, null when it is not set.
     */
    public String getSetting(String key) {
        return settings.getProperty(key);
    }

    public int getAppID() {
        return Integer.parseInt(settings.getProperty("appId", "0"));
    }

    public int getCurrChannel() {
        return Integer.parseInt(settings.getProperty("channelId", "0"));
    }

    public void setSDKListener(ISDKListener listener) {
        this.listener = listener;
    }

    public void onResult(int code, String msg) {
        Log.d(TAG, "onResult code: " + code + ", msg: " + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }
}
