/*
 * Static helpers that link the Android side of the engine with its native library. They locate
 * data in two places: inside the main expansion archive, by handing native an entry's offset and
 * length, or in the APK assets, by handing native the whole content. They also report device
 * facts, copy files out to external storage, show and hide spinner dialogs, and keep one
 * connectivity receiver registered. Many of them read MainActivity._Instance, so those need the
 * activity to exist before they are called. The opened archive, both dialogs and the receiver are
 * held in static fields shared by every call.
 */
package com.pelrorix.engine.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EUtils {
    /**
     * Opened by the first getFdInfo call and reused by every later one. While opening keeps
     * failing it stays null, so each call tries again.
     */
    private static ZipResourceFile _ExpansionFile = null;
    private static final String EXP_PATH = "/Android/obb/";

    /**
     * Passes native the start offset and length of one entry within the main expansion archive
     * file, so native can read the entry straight from that file. Any exception ends the call
     * quietly and native is not called at all; this covers the package lookup, the archive opening
     * and the entry lookup.
     */
    public static void getFdInfo(String path) {
        try {
            if (_ExpansionFile == null) {
                Context c = MainActivity._Instance.getApplicationContext();
                String packageName = c.getPackageName();
                // The archive name carries the installed versionCode, so a build with another
                // versionCode looks for another file name.
                int currentVersion = MainActivity._Instance.getPackageManager().getPackageInfo(MainActivity._Instance.getPackageName(), 0).versionCode;
                File storage = Environment.getExternalStorageDirectory();
                String obbDir = storage + EXP_PATH + packageName;
                File obbFolder = new File(obbDir);
                // For versionCode 12 and package a.b this is <external
                // storage>/Android/obb/a.b/main.12.a.b.obb.
                String mainPath = obbFolder.toString() + File.separator + "main." + currentVersion + "." + packageName + ".obb";
                _ExpansionFile = new ZipResourceFile(mainPath);
            }
            AssetFileDescriptor fd = _ExpansionFile.getAssetFileDescriptor(path);
            nativeGetFdInfo(fd.getStartOffset(), fd.getLength());
            // Native gets only numbers, so the descriptor can be closed as soon as the call
            // returns.
            fd.close();
        } catch (Exception e) {
        }
    }

    /**
     * Receives the entry's byte offset and length inside the .obb file.
     */
    public static native void nativeGetFdInfo(long start, long length);

    /**
     * Receives an asset's bytes and their count, or (null, 0) when loading failed.
     */
    public static native void nativeSetLoadFileInfo(byte[] array, int length);

    /**
     * Hands the whole content of one APK asset to native code. On an IOException native still gets
     * a call, with (null, 0). The stream is closed on both paths.
     */
    public static void loadFileFromAssets(String file) {
        AssetManager am = MainActivity._Instance.getAssets();
        InputStream is = null;
        try {
            is = am.open(file);
            // available() and a single read need not cover the whole asset, so it is read to its end.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int len;
            // For a non-empty buffer, read blocks until it has at least one byte or reaches end of
            // stream. So the loop ends only at end of stream, where read returns -1.
            while ((len = is.read(chunk)) > 0) {
                bytes.write(chunk, 0, len);
            }
            // An empty asset gives a zero-length array rather than null, so native can tell it
            // apart from a failed load.
            byte[] buffer = bytes.toByteArray();
            nativeSetLoadFileInfo(buffer, buffer.length);
        } catch (IOException e) {
            Log.e("HoEngine", "Error loading file: " + file +  ", " + e.getMessage());
            nativeSetLoadFileInfo(null, 0);
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns the physical screen diagonal in inches, from each axis's pixel count divided by its
     * dpi. For example, 1080x1920 at 480 dpi gives 2.25 by 4.0 inches, so sqrt(21.0625) ≈ 4.59.
     * PelrorixReporting compares this value against 5.5.
     */
    public static double getScreenSize(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Each axis uses its own dpi because xdpi and ydpi can differ. The int pixel count is
        // promoted, so the division is done in float.
        float yInches= dm.heightPixels/dm.ydpi;
        float xInches= dm.widthPixels/dm.xdpi;
        double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);

        return diagonalInches;
    }

    /**
     * Copies a file or directory to <external storage>/Pelrorix_logs/<package>/<name>-<timestamp>.
     * The timestamp is to the second, so two exports of the same name within one second target the
     * same path. Copy errors are only printed.
     */
    public static void exportFile(String file) {
        // Formatted with the device's default time zone and locale.
        String newTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
        File sourceLocation = new File(file);
        // Only the source's last path element is kept, so exporting /x/saves and /y/saves gives
        // names that differ only by their timestamps.
        File targetLocation = new File(Environment.getExternalStorageDirectory()
                + "/Pelrorix_logs/"
                + MainActivity._Instance.getApplicationContext().getPackageName()
                + "/"
                + sourceLocation.getName() + "-" + newTime);
        Log.d("HoEngine", "Save file extracted: " + targetLocation.getAbsolutePath());
        try {
            // A missing source is not a directory, so it takes the file branch of copyDirectory.
            // There the target folders are created first, then opening the source throws and the
            // trace is printed.
            copyDirectory(sourceLocation, targetLocation);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies recursively and creates missing target directories. An existing target file is
     * overwritten, because FileOutputStream truncates it. Both streams are closed, also on an error.
     */
    public static void copyDirectory(File sourceLocation, File targetLocation) throws IOException {
        if (sourceLocation.isDirectory()) {
            // An existing target directory is reused, so a copy merges into it.
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }
            // list returns bare names, so each is resolved against both the source and the target
            // directory for the recursive call.
            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
            }
        } else {
            File directory = targetLocation.getParentFile();
            // getParentFile is null for a bare relative name, and then no folder needs to be
            // created.
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }
            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Names the running API level. Levels 1 through 23 each have a name; any other level, newer
     * ones included, is logged and returns "Unkown" as written.
     */
    public static String checkAndroidVersion() {
        int versionCode = android.os.Build.VERSION.SDK_INT;
        String releaseName = "";
        switch (versionCode) {
            case android.os.Build.VERSION_CODES.BASE:
                releaseName = "Android 1.0";
                break;
            case android.os.Build.VERSION_CODES.BASE_1_1:
                releaseName = "Android 1.1";
                break;
            case android.os.Build.VERSION_CODES.CUPCAKE:
                releaseName = "CUPCAKE";
                break;
            case android.os.Build.VERSION_CODES.DONUT:
                releaseName = "DONUT";
                break;
            case android.os.Build.VERSION_CODES.ECLAIR:
                releaseName = "ECLAIR";
                break;
            case android.os.Build.VERSION_CODES.ECLAIR_0_1:
                releaseName = "ECLAIR_0_1";
                break;
            case android.os.Build.VERSION_CODES.ECLAIR_MR1:
                releaseName = "ECLAIR_MR1";
                break;
            case android.os.Build.VERSION_CODES.FROYO:
                releaseName = "FROYO";
                break;
            case android.os.Build.VERSION_CODES.GINGERBREAD:
                releaseName = "GINGERBREAD";
                break;
            case android.os.Build.VERSION_CODES.GINGERBREAD_MR1:
                releaseName = "GINGERBREAD_MR1";
                break;
            case android.os.Build.VERSION_CODES.HONEYCOMB:
                releaseName = "HONEYCOMB";
                break;
            case android.os.Build.VERSION_CODES.HONEYCOMB_MR1:
                releaseName = "HONEYCOMB_MR1";
                break;
            case android.os.Build.VERSION_CODES.HONEYCOMB_MR2:
                releaseName = "HONEYCOMB_MR2";
                break;
            case android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                releaseName = "ICE_CREAM_SANDWICH";
                break;
            case android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                releaseName = "ICE_CREAM_SANDWICH_MR1";
                break;
            case android.os.Build.VERSION_CODES.JELLY_BEAN:
                releaseName = "JELLY_BEAN";
                break;
            case android.os.Build.VERSION_CODES.JELLY_BEAN_MR1:
                releaseName = "JELLY_BEAN_MR1";
                break;
            case android.os.Build.VERSION_CODES.JELLY_BEAN_MR2:
                releaseName = "JELLY_BEAN_MR2";
                break;
            case android.os.Build.VERSION_CODES.KITKAT:
                releaseName = "KITKAT";
                break;
            case android.os.Build.VERSION_CODES.KITKAT_WATCH:
                releaseName = "KITKAT_WATCH";
                break;
            case android.os.Build.VERSION_CODES.LOLLIPOP:
                releaseName = "LOLLIPOP";
                break;
            case android.os.Build.VERSION_CODES.LOLLIPOP_MR1:
                releaseName = "LOLLIPOP_MR1";
                break;
            case android.os.Build.VERSION_CODES.M:
                releaseName = "MARSHMALLOW";
                break;
            default:
                Log.d("HoEngine", "No Android version detected!!! api level: "+ versionCode);
                releaseName = "Unkown";
                break;
        }
        return releaseName;
    }

    /**
     * Dialog from showDialogLoading. Only mode 0 sets it back to null, after dismissing it.
     */
    static ProgressDialog dialog = null;
    /**
     * Mode 1 shows a non-cancelable spinner and sets ActivityWillBeShown, mode 0 dismisses it and
     * clears that flag, and any other value does nothing. The work goes through runOnUiThread,
     * which runs it at once on the UI thread and otherwise queues it there.
     */
    public static void showDialogLoading(final  int mode) {
        MainActivity._Instance.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // show dialog
                if (mode == 1) {
                    dialog = new ProgressDialog(MainActivity._Instance, R.style.MyTheme);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.show();
                    MainActivity._Instance.ActivityWillBeShown= true;
                    dialog.setCancelable(false);
                } else if (mode == 0){
                    // hide
                    if (dialog != null) {
                        MainActivity._Instance.ActivityWillBeShown= false;
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }
        });

    }
    /**
     * Dialog from showDialogLoadingScreen. It is not cleared on hide, so it keeps the last dialog
     * shown.
     */
    static ProgressDialog loadingDialog = null;
    /**
     * The mode meanings are the reverse of showDialogLoading: 0 shows and 1 hides. Hiding dismisses
     * the dialog, since the next show makes a new one.
     */
    public static void showDialogLoadingScreen(final int mode)  {
        MainActivity._Instance.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // show dialog
                if (mode == 0) {
                    loadingDialog = new ProgressDialog(MainActivity._Instance, R.style.MyTheme);
                    loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    loadingDialog.show();
                } else if (mode == 1){
                    loadingDialog.dismiss();
                }
            }
        });

    }

    /**
     * Leaves out the manufacturer when the model already begins with it, comparing
     * case-sensitively. Manufacturer "acme" with model "acme X1" gives "Acme X1", while "acme"
     * with "Z2" gives "Acme Z2".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return EUtils.capitalize(model);
        } else {
            return EUtils.capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns the bytes in use on this process's Java heap, total minus free, as decimal text. It
     * stays "-1" only if the Runtime query throws.
     */
    public static String getSystemMemoryUsage() {
        long memoryUsage = -1L;
        try {
            Runtime info = Runtime.getRuntime();
            memoryUsage = info.totalMemory() - info.freeMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(memoryUsage);
    }

    /**
     * Uppercases only the first character and keeps the rest. Null or empty input gives an empty
     * string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    public static int checkAndroidVersionApi() {
       return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Unlike the Context overload, this returns a size class code rather than inches: 1 small, 2
     * normal, 3 large, and 0 for xlarge or an undefined size.
     */
    public static int getScreenSize()
    {
        int screenSize = MainActivity._Instance.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenSize)
        {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return 1;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return 2;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Currently registered receiver, kept so the next registration can remove it first.
     */
    static InternetStateReceiver internetStateReceiver = null;
    /**
     * The receiver lives on the application context, so it holds no activity. Each call replaces
     * the one registered before, so every connectivity change is delivered once.
     */
    public static void registerInternetStateReceiver() {
        Context ctx = MainActivity._Instance.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (internetStateReceiver != null) {
            ctx.unregisterReceiver(internetStateReceiver);
        }
        internetStateReceiver = new InternetStateReceiver();
        // CONNECTIVITY_ACTION is a sticky broadcast, so the new receiver soon gets the current
        // state and native learns it without waiting for a change.
        ctx.registerReceiver(internetStateReceiver, intentFilter);
    }
}
