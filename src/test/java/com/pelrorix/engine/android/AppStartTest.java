package com.pelrorix.engine.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Starts the app as Android does: SplashActivity, then the MainActivity that it opens.
 * With -Drobolectric.logging=stdout the run prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    static List<String> log(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static List<String> engineLog() {
        return log("HoEngine");
    }

    /** Starts the app from its launcher and returns the MainActivity that the splash opened. */
    static MainActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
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
