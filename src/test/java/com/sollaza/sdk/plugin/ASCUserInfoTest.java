/*
 * Seeds the stored statistics with an old day and part of today, then starts the SDK and checks
 * that ASCUserInfo adds to today's stored totals instead of replacing them. Saves come from
 * setTimeToExit and from work that idling the main looper runs. An upload to a local
 * UserDataServer lets the next save drop the old day, and a second MainActivity start keeps
 * counting into the same entry.
 */
package com.sollaza.sdk.plugin;

import static com.pelrorix.engine.android.AppStartTest.awaitLog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrorix.engine.android.AppStartTest;
import com.pelrorix.engine.android.MainActivity;
import com.sollaza.sdk.utils.GUtils;
import com.sun.net.httpserver.HttpServer;
import com.sollaza.server.UserDataServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The user statistics of a process that finds today's totals stored by an earlier launch. Each
 * test class runs in its own JVM, so the SDK starts here once, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public class ASCUserInfoTest {
    @Test
    public void userStatisticsAddUpPerDayAndUploadUntilTheServerTakesThem() throws Exception {
        String today = GUtils.getDataForNow();
        // Today starts with 100 s online, 5 banner shows and 9 coins, next to an entry for an
        // older date.
        GUtils.saveUserData(RuntimeEnvironment.getApplication(), "{\"2000-02-02\":{\"onlineTime\":7},"
                + "\"" + today + "\":{\"onlineTime\":100,\"bannerShowNum\":5,\"gameCoinNum\":9}}");
        MainActivity main = AppStartTest.start();
        ASCUserInfo info = ASCUserInfo.getInstance();
        // Per the assertions, gameLevels becomes 12, the empty props string 0, and gameCoinNum 300
        // replaces the stored 9 instead of adding to it.
        info.setUserInfo("12", "", "300");
        // Each call adds one: two (1,2) calls lift the stored 5 banner shows to 7, and (3,1) sets
        // videoTotalRequest to 1.
        info.setAdInfoMsg(1, 2);
        info.setAdInfoMsg(1, 2);
        info.setAdInfoMsg(3, 1);

        // With 42.5 s elapsed the stored 100 becomes 142, the half second dropped.
        ShadowSystemClock.advanceBy(Duration.ofMillis(42500));
        info.setTimeToExit();
        JSONObject day = new JSONObject(GUtils.getUserData(main)).getJSONObject(today);
        assertEquals(142, day.getLong("onlineTime"));
        assertEquals(7, day.getInt("bannerShowNum"));
        assertEquals(1, day.getInt("videoTotalRequest"));
        assertEquals(12, day.getInt("gameLevels"));
        assertEquals(0, day.getInt("gameProps"));
        assertEquals(300, day.getInt("gameCoinNum"));
        assertEquals(1001, day.getInt("appID"));
        assertEquals(today, day.getString("uploadTime"));

        // After a minute of looper time a save has run with no call from the test: onlineTime
        // reads 160 while bannerShowNum stays 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        day = new JSONObject(GUtils.getUserData(main)).getJSONObject(today);
        assertEquals(160, day.getLong("onlineTime"));
        assertEquals(7, day.getInt("bannerShowNum"));
        // The upload that init posts for 30 s finds no server.
        awaitLog("ASCSDK", "startuploadDataTask from ascserver failed.");
        HttpServer server = UserDataServer.start(UserDataServer.PORT);
        try {
            ShadowLog.clear();
            // This save starts an upload that now reaches the server; the test waits for its end
            // log before stopping the server.
            info.saveDataForPayComplete();
            awaitLog("ASCSDK", "End UploadUserDataTask");
        } finally {
            server.stop(0);
        }
        // The upload alone leaves both days stored; only the following save removes the old one,
        // leaving today as the sole key.
        assertEquals(2, new JSONObject(GUtils.getUserData(main)).length());
        info.setTimeToExit();
        assertEquals(today, new JSONObject(GUtils.getUserData(main)).names().getString(0));
        assertEquals(1, new JSONObject(GUtils.getUserData(main)).length());

        // A MainActivity created again in this process carries on with the same counters.
        main = AppStartTest.start();
        info.setAdInfoMsg(1, 2);
        info.setTimeToExit();
        day = new JSONObject(GUtils.getUserData(main)).getJSONObject(today);
        // The counter goes on from 7, so the new activity did not reset it.
        assertEquals(8, day.getInt("bannerShowNum"));
    }
}
