/*
 * Tells the native engine where its data lives. initNDK passes the main expansion archive path and
 * a two-letter device language. startNDK passes the app's private files folder, the AssetManager,
 * and the same archive path through SplashActivity. The archive path is built as in
 * EUtils.getFdInfo from the package name and the current versionCode, and the file itself is not
 * opened here.
 */
package com.pelrorix.engine.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class NdkBundle {

    private static final String EXP_PATH = "/Android/obb/";

    public static void initNDK(Context context) {
        String filePath = getExpansionFile(context);
        nativeSetArchivePath(filePath);
        setNativeLocalLanguage();
    }

    public static void startNDK(Context context) {
        nativeFolder(context.getApplicationContext().getFilesDir().toString());
        nativeAsset(context.getResources().getAssets());
        String filePath = getExpansionFile(context);
        SplashActivity.nativeSetObbPath(filePath);
    }

    /**
     * If the package lookup throws, the trace is printed and null is returned. Both callers pass
     * that null to native unchanged.
     */
    private static String getExpansionFile(Context context) {
        Context c = context.getApplicationContext();
        String packageName = c.getPackageName();
        String filePath = null;
        try {
            int currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            File storage = Environment.getExternalStorageDirectory();
            String obbDir = storage + EXP_PATH + packageName;
            File obbFolder = new File(obbDir);
            filePath = obbFolder.toString() + File.separator + "main." + currentVersion + "." + packageName + ".obb";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    private static void setNativeLocalLanguage() {
        // Read from the system resources, so it is the device's locale, not one set for this app.
        String local = Resources.getSystem().getConfiguration().locale.toString();
        // A locale string shorter than two characters falls back to "en".
        if(local.length() < 2)
            local = "en";
        // Keeps the first two characters of the locale string, so "en_US" becomes "en".
        local = local.substring(0, 2);
        Log.d("HoEngine" , "Language of the device is: " + local);
        nativeGetDeviceLang(local);
    }
    public static native void nativeSetArchivePath(String path);

    private static native void nativeFolder(String path);

    private static native void nativeAsset(AssetManager manager);

    private static native void nativeGetDeviceLang(String lang);
}
