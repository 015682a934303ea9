/*
 * Starts MainActivity from a deep-link intent and follows AnalyticsWrapper's calls through the
 * Firebase and Adjust log lines. With the default settings both backends get events; after
 * shutdown Firebase gets nothing. Once the store provider is removed from bfgSettings, a new start
 * sends events to Adjust alone.
 */
package com.telvator.bfglib.bfgreporting.analytics;

import static com.pelrorix.engine.android.AppStartTest.awaitLog;
import static com.pelrorix.engine.android.AppStartTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.pelrorix.engine.android.AppStartTest;
import com.pelrorix.engine.android.MainActivity;
import com.telvator.bfglib.bfgSettings;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;

/** AnalyticsWrapper as MainActivity starts it: Firebase (the Google store) and Adjust. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsWrapperTest {
    @Test
    public void everyBackendGetsTheEventsUntilShutdown() throws Exception {
        // The link's campaign and source query values, decoded, become the deeplinkReceived
        // event's parameters; id is not among them.
        MainActivity main = AppStartTest.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://pelrorix.page.link/open?id=7&campaign=winter%20sale&source=mail")));
        assertEquals("[initialized for com.pelrorix.engine.android]", log("Firebase").toString());
        // FirebaseWrapper's first log line is a 36-character id of hex digits and dashes.
        assertTrue(log("FirebaseWrapper").get(0).matches("[0-9a-f-]{36}"));
        assertEquals("[event deeplinkReceived {campaign=winter sale, source=mail}]", log("FirebaseAnalytics").toString());

        // Going by the event Firebase logs, the string, int and float values are kept and the
        // double and the boolean are dropped.
        HashMap<String, Object> payload = new HashMap<String, Object>();
        payload.put("name", "sword");
        payload.put("count", 2);
        payload.put("price", 1.5f);
        payload.put("weight", 2.5);
        payload.put("rare", true);
        ShadowLog.clear();
        // PURCHASE reaches Firebase as ecommerce_purchase but Adjust under its own name; the
        // revenue call writes no Firebase line.
        AnalyticsWrapper.sendEvent(main, AnalyticsEvents.PURCHASE, payload);
        AnalyticsWrapper.sendEvent(main, "lvl001", new HashMap<String, Object>());
        AnalyticsWrapper.sendRevenue(0.99, "EUR", "GPA.2");
        AnalyticsWrapper.setCurrentScreen(main, "menu");
        assertEquals("[event ecommerce_purchase {count=2, name=sword, price=1.5}, event lvl001 {}, screen menu in MainActivity]",
                log("FirebaseAnalytics").toString());
        // The queue lists every Adjust event since start in call order, so the deep link's event
        // comes before the ones sent here.
        awaitLog("Adjust", "Wrote Package queue: [session, event'deeplinkReceived', event'PURCHASE', event'lvl001', "
                + "event(0.99000 EUR, 'gp0rch'), event'CurrentScreen']");

        // After shutdown none of the three calls writes a Firebase line.
        AnalyticsWrapper.shutdown(main);
        ShadowLog.clear();
        AnalyticsWrapper.sendEvent(main, "lvl002", new HashMap<String, Object>());
        AnalyticsWrapper.setCurrentScreen(main, "menu");
        AnalyticsWrapper.requestDeepLink(main);
        assertEquals("[]", log("FirebaseAnalytics").toString());

        // With no store provider in the settings, the store is not Google Play: Adjust alone.
        Field settings = bfgSettings.class.getDeclaredField("mSettings");
        settings.setAccessible(true);
        ((JSONObject) settings.get(null)).remove("OBB_PROVIDER");
        main = AppStartTest.start();
        AnalyticsWrapper.sendEvent(main, "lvl003", new HashMap<String, Object>());
        AnalyticsWrapper.sendRevenue(0.99, "EUR", "AMZ.3");
        assertEquals("[]", log("FirebaseAnalytics").toString());
        // Revenue then carries the ap0rch token instead of gp0rch.
        awaitLog("Adjust", "event'lvl003', event(0.99000 EUR, 'ap0rch')");
    }
}
