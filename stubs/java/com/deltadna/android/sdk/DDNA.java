/*
 * Imitates the deltaDNA SDK's singleton by logging under the tag deltaDNA: upload() only logs and
 * clears the queued events instead of sending them to the collect URL, and the Settings switches
 * have no effect, so no automatic events occur.
 */
package com.deltadna.android.sdk;

import android.app.Application;
import android.util.Log;

import com.deltadna.android.sdk.helpers.NotStartedException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the deltaDNA SDK: it queues each recorded event with its parameters and reports
 * it through android.util.Log, tag "deltaDNA"; upload() hands the queue on by logging it.
 */
public class DDNA {
    private static final String TAG = "deltaDNA";
    private static DDNA sInstance = null;
    private final Settings mSettings = new Settings();
    private final List<String> mQueue = new ArrayList<String>();
    private boolean mStarted = false;

    public static synchronized DDNA inst() {
        if (sInstance == null) {
            sInstance = new DDNA();
        }
        return sInstance;
    }

    public Settings settings() {
        return mSettings;
    }

    public void init(Application application) {
        Log.d(TAG, "init " + application.getPackageName());
    }

    public void startSDK(String environmentKey, String collectUrl, String engageUrl, String userId) {
        mStarted = true;
        Log.d(TAG, "started, collect " + collectUrl + ", engage " + engageUrl);
    }

    public void setClientVersion(String version) {
        Log.d(TAG, "client version " + version);
    }

    public void recordEvent(String name) throws NotStartedException {
        recordEvent(name, new JSONObject());
    }

    public void recordEvent(String name, EventBuilder params) throws NotStartedException {
        recordEvent(name, params.params);
    }

    public synchronized void recordEvent(String name, JSONObject params) throws NotStartedException {
        if (!mStarted) {
            throw new NotStartedException();
        }
        String event = name + " " + params;
        mQueue.add(event);
        Log.d(TAG, "event " + event);
    }

    public synchronized void upload() {
        for (String event : mQueue) {
            Log.d(TAG, "upload " + event);
        }
        mQueue.clear();
    }

    public void stopSDK() {
        mStarted = false;
        Log.d(TAG, "stopped");
    }

    /**
     * The SDK's automatic events; this stand-in sends none, so the switches are only taken.
     */
    public static class Settings {
        public void setOnFirstRunSendNewPlayerEvent(boolean send) {
        }

        public void setOnInitSendClientDeviceEvent(boolean send) {
        }

        public void setOnInitSendGameStartedEvent(boolean send) {
        }
    }
}
