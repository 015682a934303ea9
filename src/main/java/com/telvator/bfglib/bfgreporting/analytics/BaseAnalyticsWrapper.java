/*
 * Defines the calls every analytics service wrapper implements, and gives setCurrentScreen a
 * default that reports the screen as an ordinary event.
 */
package com.telvator.bfglib.bfgreporting.analytics;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;

public abstract class BaseAnalyticsWrapper {
	
	/**
	 * Each constructor call overwrites this, so getInstance returns the most recently created
	 * wrapper, or null before any exists.
	 */
	private static BaseAnalyticsWrapper mInstance = null;
	
	protected BaseAnalyticsWrapper() {		
		mInstance = this;
	}	
	
	public static BaseAnalyticsWrapper getInstance() {
		return mInstance;
	}

	public abstract void init(Application application);
	public abstract void shutdown(Activity activity);

	public abstract void onResume(Activity activity);
	public abstract void onPause(Activity activity);

	public abstract void requestDeepLink(Activity activity);

	public abstract void sendEvent(Activity activity, String eventName, HashMap<String, Object> payload);
	public abstract void sendRevenue(double revenue, String currency, String orderId);
	/**
	 * Sends a "CurrentScreen" event whose payload holds the screen name under "name". It calls
	 * sendEvent directly, so this event name skips getMappedEventName.
	 */
	public void setCurrentScreen(Activity activity, String screenName) {
		HashMap<String,Object> val = new HashMap<String,Object>();
		val.put("name", screenName);
		sendEvent(activity, "CurrentScreen", val);
	}

	protected abstract String getMappedEventName(String event_name);

}
