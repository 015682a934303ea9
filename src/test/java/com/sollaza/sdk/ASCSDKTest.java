/*
 * Starts the app through AppStartTest and checks the SDK's ad and mobile plugins in the state
 * MainActivity leaves them. The first test drives SimpleDefaultAd, where each call shows a toast,
 * and the ASCAdVideo singleton, whose showVideo opens a dialog whose buttons end the simulated
 * video and report through the SDK listener. The second test checks that ASCMobile, with no
 * implementation, answers no and lets its calls return without throwing.
 */
package com.sollaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pelrorix.engine.android.AppStartTest;
import com.sollaza.sdk.impl.SimpleDefaultAd;
import com.sollaza.sdk.plugin.ASCAdVideo;
import com.sollaza.sdk.plugin.ASCMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The SDK as MainActivity starts it: ASCSDK.init, then the plugins. */
@RunWith(RobolectricTestRunner.class)
public class ASCSDKTest {
    @Test
    public void theDefaultAdTellsItsCallsAndSimulatesTheVideo() {
        AppStartTest.start();
        List<String> results = new ArrayList<String>();
        // Each listener callback is kept as "code:msg", so the final assertion checks both the
        // order and the values of the reports.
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
        // One of the two queries above has shown the video toast; no showVideo call has run yet.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("调用[视频]接口成功"));
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
            video.showVideo();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(button).performClick();
            // Runs any work the click left on the main thread, so its report reaches the listener
            // before the next showVideo.
            ShadowLooper.idleMainLooper();
        }
        // The positive button gave 36:1 and the neutral one 36:0, in the loop's order.
        assertEquals("[36:1, 36:0]", results.toString());
    }

    @Test
    public void noMobilePluginIsPackaged() {
        AppStartTest.start();
        ASCMobile mobile = ASCMobile.getInstance();
        assertFalse(mobile.isHaveImpl());
        assertFalse(mobile.isSupport("pay"));
        // With no implementation packaged, pay and exit only have to return without throwing.
        mobile.MobilePay(new PayParams());
        mobile.exitMigu();
    }
}
