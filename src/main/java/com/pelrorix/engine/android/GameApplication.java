/*
 * Application subclass for the engine. Loading the class loads the HoEngine native library, and
 * attachBaseContext enables multidex. onCreate stores the instance for getApp, constructs
 * ProjectVersionHelper, then logs the edition read from VersionHelper.
 */
package com.pelrorix.engine.android;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

public class GameApplication extends  Application {
    protected static Application mApp;

    static {
        // The engine's native library, loaded before any native call.
        System.loadLibrary("HoEngine");
    }

    public static Application getApp() {
        return mApp;
    }

    @Override
    public void onCreate() {
        mApp = this;
        super.onCreate();
        new ProjectVersionHelper();
        Log.d("HoEngine", "Version info: " + (VersionHelper.sharedInstance().getGameVersion() == 1 ? "google" : "amazon") + " " + (VersionHelper.sharedInstance().isFull() ? "full" : "free"));
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, before onCreate, so classes in secondary dex
        // files can load from then on.
        MultiDex.install(this);
    }
}
