/*
 * Runs PelrorixReporting through MainActivity's lifecycle, reading GameAnalytics events from its
 * recorded list and deltaDNA messages from the log. One test follows a session from start-up
 * through batching, a purchase, a pause and a second start; the other checks purchase prices in
 * minor units.
 */
package com.pelrorix.engine.android;

import static com.pelrorix.engine.android.AppStartTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gameanalytics.sdk.GameAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** PelrorixReporting as MainActivity drives it: both backends from res/raw/analytics. */
@RunWith(RobolectricTestRunner.class)
public class PelrorixReportingTest {
    private static long count(List<String> messages, String prefix) {
        // Matches by prefix, so an event is found without its full payload.
        return messages.stream().filter(m -> m.startsWith(prefix)).count();
    }

    @Test
    public void aSessionRecordsReportsUploadsAndStops() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        List<String> ddna = log("deltaDNA");
        // With no store known, start-up reports unknown_store to both backends.
        assertTrue(GameAnalytics.events.contains("design storeName:unknown_store 0.0"));
        assertEquals(1, count(ddna, "event gameStarted"));
        assertEquals(1, count(ddna, "event newPlayer {\"storeName\":\"unknown_store\""));
        assertEquals(1, count(ddna, "event clientDevice"));

        PelrorixReporting reporting = PelrorixReporting.sharedInstance();
        ShadowLog.clear();
        reporting.report("level", "start");
        reporting.report("menu", null);
        assertTrue(GameAnalytics.events.contains("design level:start 0.0"));
        assertTrue(GameAnalytics.events.contains("design menu 0.0"));
        // A null second part sends only the first part as the design event, with an empty
        // parameter object.
        assertEquals("[event level {\"taskName\":\"start\"}, event menu {}]", log("deltaDNA").toString());
        for (int i = 0; i < 8; i++) {
            reporting.report("level", "step");
        }
        // After eight more reports nothing has been uploaded yet.
        assertEquals(0, count(log("deltaDNA"), "upload"));
        reporting.report("level", "step");
        // The ninth triggers the upload of all 14 queued events: three from start-up and eleven
        // reports.
        assertEquals(14, count(log("deltaDNA"), "upload "));

        // reportPurchase reads the product from these statics, so they are set first.
        MainActivity._ProductID = "com.pelrorix.engine.android.fullgame";
        MainActivity._ProductPrice = "4.99";
        MainActivity._ProductCurrency = "EUR";
        ShadowLog.clear();
        reporting.reportPurchase();
        // A purchase is uploaded at once, as a PURCHASE transaction named by the product id.
        assertEquals(1, count(log("deltaDNA"), "upload transaction {\"transactionType\":\"PURCHASE\","
                + "\"transactionName\":\"com.pelrorix.engine.android.fullgame\""));

        reporting.report("level", "end");
        controller.pause();
        // Pausing stops reporting, which uploads the queued end report.
        assertEquals("upload level {\"taskName\":\"end\"}", log("deltaDNA").get(3));
        controller.stop().destroy();
        // A MainActivity created again in this process starts deltaDNA again, not as a new player.
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        reporting.report("level", "after");
        ddna = log("deltaDNA");
        assertEquals(1, count(ddna, "event gameStarted"));
        assertEquals(0, count(ddna, "event newPlayer"));
        assertTrue(ddna.contains("event level {\"taskName\":\"after\"}"));
    }

    @Test
    public void purchasesReachGameAnalyticsInRoundedMinorUnits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity._ProductID = "com.pelrorix.engine.android.fullgame";
        MainActivity._ProductCurrency = "USD";
        for (String price : new String[] {"0.29", "1.13"}) {
            MainActivity._ProductPrice = price;
            PelrorixReporting.sharedInstance().reportPurchase();
        }
        String purchase = " item com.pelrorix.engine.android.fullgame paywall unknown_appstore";
        // Prices become minor units with rounding: in double arithmetic 0.29 times 100 is
        // 28.999... and 1.13 times 100 is 112.999..., so truncation would give 28 and 112.
        assertTrue(GameAnalytics.events.contains("business USD 29" + purchase));
        assertTrue(GameAnalytics.events.contains("business USD 113" + purchase));
    }
}
