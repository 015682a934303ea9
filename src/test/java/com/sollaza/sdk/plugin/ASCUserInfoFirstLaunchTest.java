/*
 * Starts the SDK with no stored statistics and checks how ASCUserInfo counts ad events and online
 * time into today's entry of the JSON kept by GUtils. It then runs repeated saves on another
 * thread against removeDayData on this one. Finally it moves the default time zone forward so that
 * the date changes within the process, and checks that the new day's entry starts from zero
 * instead of taking the counters written for the previous day.
 */
package com.sollaza.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrorix.engine.android.AppStartTest;
import com.pelrorix.engine.android.MainActivity;
import com.sollaza.sdk.utils.GUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;

/**
 * The user statistics of a process that finds nothing stored for today (a JVM of its own). The
 * clock's time zone moves it past midnight: UTC-12 and UTC+14 never share a day.
 */
@RunWith(RobolectricTestRunner.class)
public class ASCUserInfoFirstLaunchTest {
    @Test
    public void theEntryWrittenTodayIsNotMergedBackIntoTheCounters() throws Exception {
        // Etc/GMT+12 is UTC-12, since these zone ids invert the sign; it is set before the SDK
        // starts.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        MainActivity main = AppStartTest.start();
        ASCUserInfo info = ASCUserInfo.getInstance();
        // Going by the assertions below, the first argument picks the ad kind and the second the
        // counter: three (1,1) calls give bannerTotalRequest 3, one (2,2) gives intersShowNum 1
        // and two (3,3) give videoClickNum 2.
        for (int i = 0; i < 3; i++) {
            info.setAdInfoMsg(1, 1);
        }
        info.setAdInfoMsg(2, 2);
        info.setAdInfoMsg(3, 3);
        info.setAdInfoMsg(3, 3);

        // The 60 s of looper time and the 15 s clock advance together make the 75 s of onlineTime
        // checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        info.setTimeToExit();
        JSONObject day = new JSONObject(GUtils.getUserData(main)).getJSONObject(GUtils.getDataForNow());
        assertEquals(3, day.getInt("bannerTotalRequest"));
        assertEquals(1, day.getInt("intersShowNum"));
        assertEquals(2, day.getInt("videoClickNum"));
        assertEquals(75, day.getLong("onlineTime"));

        // The Timer's saves run on a thread of their own while the main thread trims the data.
        FutureTask<Void> timer = new FutureTask<>(() -> {
            for (int i = 0; i < 3000; i++) info.setTimeToExit();
        }, null);
        new Thread(timer).start();
        while (!timer.isDone()) info.removeDayData();
        // get rethrows anything the saving thread threw, so a clash between the saves and the
        // trimming fails the test.
        timer.get();

        // Taken before the zone moves, this is the date that holds the first counters.
        String yesterday = GUtils.getDataForNow();
        // UTC+14 is 26 hours ahead of UTC-12, so the date read from here on is always a later one.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        info.setTimeToExit();
        info.setAdInfoMsg(1, 1);
        info.setTimeToExit();
        JSONObject days = new JSONObject(GUtils.getUserData(main));
        assertEquals(3, days.getJSONObject(yesterday).getInt("bannerTotalRequest"));
        day = days.getJSONObject(GUtils.getDataForNow());
        // Only the one banner request made after the change counts, and intersShowNum 0 shows the
        // previous day's 1 was not carried over.
        assertEquals(1, day.getInt("bannerTotalRequest"));
        assertEquals(0, day.getInt("intersShowNum"));
        assertEquals(GUtils.getDataForNow(), day.getString("uploadTime"));
    }
}
