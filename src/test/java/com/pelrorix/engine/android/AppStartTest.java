package com.pelrorix.engine.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;

import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Starts the app as Android does: SplashActivity, then the MainActivity that it opens.
 * With -Drobolectric.logging=stdout the run prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    public static List<String> log(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static List<String> engineLog() {
        return log("HoEngine");
    }

    /** Polls the log of the tag (for the SDKs' own threads) until a message has the text. */
    public static String awaitLog(String tag, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            for (String message : log(tag)) {
                if (message.contains(text)) {
                    return message;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No " + tag + " log with " + text + " in " + log(tag));
    }

    public static MainActivity start() {
        return start(null);
    }

    /** Starts the app from its launcher and returns the MainActivity that the splash opened. */
    public static MainActivity start(Intent launch) {
        // Adjust logs what it tracks (tag "Adjust") at the verbose level only.
        AdjustFactory.setLogger(new Logger() {
            @Override
            public void setLogLevel(LogLevel logLevel, boolean isProductionEnvironment) {
                super.setLogLevel(LogLevel.VERBOSE, false);
            }
        });
        // Android grants the manifest's normal permissions at install; Robolectric does not.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void splashOpensMainActivityAndHandsTheEngineItsPaths() {
        MainActivity main = start();

        String obb = Environment.getExternalStorageDirectory()
                + "/Android/obb/com.pelrorix.engine.android/main.12.com.pelrorix.engine.android.obb";
        List<String> log = engineLog();
        assertEquals(MainActivity._Instance, main);
        assertTrue(log.contains("Version info: google free"));
        assertTrue(log.contains("nativeFolder: " + main.getFilesDir()));
        assertTrue(log.toString(), log.stream().anyMatch(m -> m.startsWith("nativeAsset: android.content.res.AssetManager")));
        assertTrue(log.contains("nativeSetObbPath: " + obb));
        assertTrue(log.contains("nativeSetArchivePath: " + obb));
        assertTrue(log.contains("nativeGetDeviceLang: en"));
    }

    @Test
    public void aLocaleShorterThanALanguageFallsBackToEnglish() {
        MainActivity main = start();
        Resources.getSystem().getConfiguration().setLocale(Locale.ROOT);
        ShadowLog.clear();

        NdkBundle.initNDK(main);

        assertEquals("nativeGetDeviceLang: en", engineLog().get(2));
    }
}
