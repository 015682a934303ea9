package com.sollaza.sdk;

import static com.pelrorix.engine.android.AppStartTest.awaitLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.pelrorix.engine.android.AppStartTest;
import com.pelrorix.engine.android.MainActivity;
import com.sollaza.sdk.impl.SimpleDefaultAd;
import com.sollaza.sdk.plugin.ASCAdVideo;
import com.sollaza.sdk.plugin.ASCMobile;
import com.sollaza.sdk.plugin.ASCUserInfo;
import com.sollaza.sdk.utils.GUtils;
import com.sun.net.httpserver.HttpServer;
import com.sollaza.server.UserDataServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The SDK as MainActivity starts it: ASCSDK.init, then the user statistics and the plugins. */
@RunWith(RobolectricTestRunner.class)
public class ASCSDKTest {
    @Test
    public void theDefaultAdTellsItsCallsAndSimulatesTheVideo() {
        AppStartTest.start();
        List<String> results = new ArrayList<String>();
        ASCSDK.getInstance().setSDKListener((code, msg) -> results.add(code + ":" + msg));
        SimpleDefaultAd ad = new SimpleDefaultAd();
        ad.showBanner();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("调用[横幅]接口成功"));
        ad.showInters();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("调用[插屏]接口成功"));
        ad.showSplash();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("调用[开屏]接口成功"));

        ASCAdVideo video = ASCAdVideo.getInstance();
        assertTrue(video.isHave());
        assertTrue(video.getVideoFlag());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("调用[视频]接口成功"));
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
            video.showVideo();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("[36:1, 36:0]", results.toString());
    }

    @Test
    public void noMobilePluginIsPackaged() {
        AppStartTest.start();
        ASCMobile mobile = ASCMobile.getInstance();
        assertFalse(mobile.isHaveImpl());
        assertFalse(mobile.isSupport("pay"));
        mobile.MobilePay(new PayParams());
        mobile.exitMigu();
    }

    @Test
    public void userStatisticsAddUpPerDayAndUploadUntilTheServerTakesThem() throws Exception {
        String today = GUtils.getDataForNow();
        GUtils.saveUserData(RuntimeEnvironment.getApplication(), "{\"2000-02-02\":{\"onlineTime\":7},"
                + "\"" + today + "\":{\"onlineTime\":100,\"bannerShowNum\":5,\"gameCoinNum\":9}}");
        MainActivity main = AppStartTest.start();
        ASCUserInfo info = ASCUserInfo.getInstance();
        info.setUserInfo("12", "", "300");
        info.setAdInfoMsg(1, 2);
        info.setAdInfoMsg(1, 2);
        info.setAdInfoMsg(3, 1);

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

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        day = new JSONObject(GUtils.getUserData(main)).getJSONObject(today);
        assertEquals(160, day.getLong("onlineTime"));
        assertEquals(7, day.getInt("bannerShowNum"));

        ShadowLog.clear();
        info.saveDataForActive();
        awaitLog("ASCSDK", "startuploadDataTask from ascserver failed.");
        HttpServer server = UserDataServer.start(UserDataServer.PORT);
        try {
            ShadowLog.clear();
            info.saveDataForPayComplete();
            awaitLog("ASCSDK", "End UploadUserDataTask");
        } finally {
            server.stop(0);
        }
        assertEquals(2, new JSONObject(GUtils.getUserData(main)).length());
        info.setTimeToExit();
        assertEquals(today, new JSONObject(GUtils.getUserData(main)).names().getString(0));
        assertEquals(1, new JSONObject(GUtils.getUserData(main)).length());
    }
}
