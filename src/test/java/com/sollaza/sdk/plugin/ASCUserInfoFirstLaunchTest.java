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

/** The user statistics of a process that finds nothing stored for today (a JVM of its own). */
@RunWith(RobolectricTestRunner.class)
public class ASCUserInfoFirstLaunchTest {
    @Test
    public void theEntryWrittenTodayIsNotMergedBackIntoTheCounters() throws Exception {
        MainActivity main = AppStartTest.start();
        ASCUserInfo info = ASCUserInfo.getInstance();
        for (int i = 0; i < 3; i++) {
            info.setAdInfoMsg(1, 1);
        }
        info.setAdInfoMsg(2, 2);
        info.setAdInfoMsg(3, 3);
        info.setAdInfoMsg(3, 3);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        info.setTimeToExit();
        JSONObject day = new JSONObject(GUtils.getUserData(main)).getJSONObject(GUtils.getDataForNow());
        assertEquals(3, day.getInt("bannerTotalRequest"));
        assertEquals(1, day.getInt("intersShowNum"));
        assertEquals(2, day.getInt("videoClickNum"));
        assertEquals(75, day.getLong("onlineTime"));
    }
}
