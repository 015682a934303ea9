/*
 * Fans analytics calls out to a static list of service wrappers: Firebase for Google Play builds
 * and Adjust for all builds. init builds the list and initializes each wrapper, and every later
 * static call is dropped until then. Most of these calls also ignore a null activity. shutdown
 * tears the wrappers down and clears the list, after which calls are dropped again until init runs
 * once more.
 */
package com.telvator.bfglib.bfgreporting.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.telvator.bfglib.bfgSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class AnalyticsWrapper {

	private static AnalyticsWrapper 			 mInstance = null;
	private static Application 					 mApplication = null;
	private static boolean mInitialized = false;
	/**
	 * Static and cleared only by shutdown, so calling init again without a shutdown appends
	 * another set of wrappers.
	 */
	private static ArrayList<BaseAnalyticsWrapper> mWrappers = new ArrayList<BaseAnalyticsWrapper>();
	private static String TAG = "AnalyticsWrapper";
		
	// Global init
	private AnalyticsWrapper(Application application) {		
		
		// Assigned before any wrapper's init because AdjustWrapper.init calls isDebug, which reads
		// this field.
		mApplication = application;
		
		if (isGooglePlay()) {
			FirebaseWrapper firebaseWrapper = new FirebaseWrapper();
			mWrappers.add(firebaseWrapper);
		}
			
    	AdjustWrapper adjustWrapper = new AdjustWrapper();
    	mWrappers.add(adjustWrapper);
    	
    	for (BaseAnalyticsWrapper wrapper:mWrappers)
    		wrapper.init(mApplication);

	}
		
	public static void init(Application application) {
		mInstance = new AnalyticsWrapper(application);
		// Adjust is always added, so this is true after every init.
		mInitialized = !mWrappers.isEmpty();
	}
		
	private static boolean isInited()
	{
		// mInitialized is never reset, so after shutdown it is the null mInstance that stops the
		// calls.
		return ((mInstance!=null) && (mInitialized));
	}

	public static void onPause(Activity activity) {
		if (activity==null)
			return;
		if (!isInited())
			return;
		for (BaseAnalyticsWrapper wrapper:mWrappers)
			wrapper.onPause(activity);
	}

	public static void onResume(Activity activity) {
		if (activity==null)
			return;
		if (!isInited())
			return;
		for (BaseAnalyticsWrapper wrapper:mWrappers)
			wrapper.onResume(activity);
	}

	public static void sendEvent(Activity activity, String eventName, HashMap<String, Object> payload) {
		if (activity==null)
			return;
		if (!isInited())
			return;
		// Each wrapper maps the shared name to its own, so PURCHASE reaches Firebase as its
		// purchase event but reaches Adjust unchanged.
		for (BaseAnalyticsWrapper wrapper:mWrappers)
			wrapper.sendEvent(activity, wrapper.getMappedEventName(eventName), payload);
	}
	
	public static void sendRevenue(double revenue, String currency, String orderId) {
		if (!isInited())
			return;
		for (BaseAnalyticsWrapper wrapper:mWrappers)
			wrapper.sendRevenue(revenue, currency, orderId);
	}

	public static void setCurrentScreen(Activity activity, String screenName) {
		if (activity==null)
			return;
		if (!isInited())
			return;
		for (BaseAnalyticsWrapper wrapper:mWrappers)
			wrapper.setCurrentScreen(activity, screenName);
	}
	
	public static void shutdown(Activity activity) {
		if (activity==null)
			return;
		if (!isInited())
			return;
		for (BaseAnalyticsWrapper wrapper:mWrappers)
			wrapper.shutdown(activity);
		mWrappers.clear();
		mInstance = null;
	}		
		
	public static void requestDeepLink(Activity activity) {
		if (activity==null)
			return;
		if (!isInited())
			return;
		for (BaseAnalyticsWrapper wrapper:mWrappers)
			wrapper.requestDeepLink(activity);
	}
	
	/**
	 * Copies only String, Integer and Float values; any other value, such as a Double, a Long or
	 * null, is logged and left out. For example, {"a":"x","b":2.5} yields a bundle holding only
	 * "a", because 2.5 is boxed as a Double.
	 */
	public static Bundle hashMapToBundle(HashMap<String, Object> map)
	{
		Bundle bundle = new Bundle();
		for( String key : map.keySet() )
		{
			Object obj = map.get(key);
			
			if (obj instanceof String) {
				bundle.putString(key, (String)obj);
			} else if (obj instanceof Integer) {
				bundle.putInt(key, (Integer)obj);
			} else if (obj instanceof Float) {
				bundle.putFloat(key, (Float)obj);
			} else {
				Log.d(TAG, "Unable to parse object!");
			}
		}
		return bundle;
	}

	public static Boolean isGooglePlay() {
		String storeName = bfgSettings.getString("OBB_PROVIDER", null);
		// A settings file without OBB_PROVIDER counts as a store other than Google Play.
		return "google".equalsIgnoreCase(storeName);
	}

	public static Boolean isDebug() {
		// True when the manifest marks the app debuggable; init must already have set
		// mApplication.
		return  (0 != (mApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
}
