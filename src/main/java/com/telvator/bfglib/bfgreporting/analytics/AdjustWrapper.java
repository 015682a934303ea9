/*
 * Forwards analytics to the Adjust SDK, choosing the app token and purchase event token that match
 * the store reported by AnalyticsWrapper.isGooglePlay. init must run first. It reads the tokens
 * from bfgSettings, starts Adjust in sandbox mode for debuggable builds and in production
 * otherwise, and registers lifecycle callbacks that drive Adjust's session tracking. sendEvent and
 * sendRevenue then build Adjust events from the stored tokens.
 */
package com.telvator.bfglib.bfgreporting.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.telvator.bfglib.bfgSettings;

import java.util.HashMap;

public class AdjustWrapper extends BaseAnalyticsWrapper {

    /**
     * Both tokens are static, so all instances share them and they hold whatever the latest init
     * read.
     */
    private static String mAppTokenAmazon;
    private static String mAppTokenGoogle;
    private AdjustLifecycleCallbacks mLifecycleCallbacks;

    /**
     * Each nested holder keeps one store's purchase event token, which init sets and sendRevenue
     * reads.
     */
    private static final class eventTokensAmazon {
        public static String purchase;
    }

    private static final class eventTokensGoogle {
        public static String purchase;
    }

    /**
     * No renaming happens here, so the name passed to sendEvent is used directly as the Adjust
     * event token.
     */
    protected String getMappedEventName(String event_name) {
    	return event_name;
    }

    @Override
    public void init(Application app) {
        mAppTokenAmazon = bfgSettings.getString("ADJUST_APP_TOKEN_AMAZON", null);
        mAppTokenGoogle = bfgSettings.getString("ADJUST_APP_TOKEN_GOOGLE", null);

        eventTokensAmazon.purchase = bfgSettings.getString("ADJUST_EVENT_AMAZON_PURCHASE", null);
        eventTokensGoogle.purchase = bfgSettings.getString("ADJUST_EVENT_GOOGLE_PURCHASE", null);

        // Defaults to the Google token and switches to the Amazon token for every other store
        // value, including a missing OBB_PROVIDER setting.
        String appToken = mAppTokenGoogle;
        // isDebug reads the application field that AnalyticsWrapper's constructor assigns before
        // it runs any wrapper's init.
        String environment = AnalyticsWrapper.isDebug() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        if(!AnalyticsWrapper.isGooglePlay())
            appToken = mAppTokenAmazon;

        AdjustConfig config = new AdjustConfig(app.getApplicationContext(), appToken, environment);
        Adjust.onCreate(config);

        // Adjust session tracking follows every activity's resume and pause through these
        // callbacks. That is why the onResume and onPause overrides here do nothing. Shutdown
        // unregisters them, and the next init registers them again.
        mLifecycleCallbacks = new AdjustLifecycleCallbacks();
        app.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    @Override
    public void shutdown(Activity activity) {
        activity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void requestDeepLink(Activity activity) {
    }

    @Override
    public void sendEvent(Activity activity, String eventName, HashMap<String, Object> payload) {
        AdjustEvent event = new AdjustEvent(eventName);
        Adjust.trackEvent(event);
    }

    @Override
    public void sendRevenue(double revenue, String currency, String orderId) {
        AdjustEvent event;
        // Chooses the purchase token with the same store test as init, so revenue is tracked under
        // the token that belongs to the app token in use.
        if(AnalyticsWrapper.isGooglePlay())
            event = new AdjustEvent(eventTokensGoogle.purchase);
        else
            event = new AdjustEvent(eventTokensAmazon.purchase);

        // The revenue amount and currency string are attached as given, and the order id is set on
        // the same event.
        event.setRevenue(revenue, currency);
        event.setOrderId(orderId);
        Adjust.trackEvent(event);
    }
    
    /**
     * Static, so it holds no reference to the wrapper; only resume and pause reach Adjust, and the
     * other lifecycle events are ignored.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }
        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }
        @Override
        public void onActivityStarted(Activity activity) {
        }
        @Override
        public void onActivityStopped(Activity activity) {
        }
    }
}
