/*
 * Sends analytics events to Firebase Analytics and turns an incoming Firebase dynamic link into a
 * "deeplinkReceived" event. init starts FirebaseApp and logs the messaging instance token once it
 * arrives. Events convert their payload map to a Bundle, screens use Firebase's own screen
 * tracking, and no revenue is sent. requestDeepLink reads the link from the activity's intent and
 * sends its query parameters back through AnalyticsWrapper.sendEvent, so every registered wrapper
 * sees the event.
 */
package com.telvator.bfglib.bfgreporting.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Set;

public class FirebaseWrapper extends BaseAnalyticsWrapper {

	private final static String TAG = "FirebaseWrapper";

	/**
	 * Only PURCHASE is renamed, to Firebase's ecommerce purchase event; every other name passes
	 * through unchanged.
	 */
	protected String getMappedEventName(String event_name) {
		if (AnalyticsEvents.PURCHASE.equals(event_name))
			return FirebaseAnalytics.Event.ECOMMERCE_PURCHASE;

		return event_name;
	}

	@Override
	public void init(Application app) {
		FirebaseApp.initializeApp(app.getApplicationContext());
		setFirebaseServices();
	}

	@Override
	public void shutdown(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void sendEvent(Activity activity, String eventName, HashMap<String, Object> payload) {
		Context context = activity.getApplicationContext();
		FirebaseAnalytics firebaseAnalytic = FirebaseAnalytics.getInstance(context);
		// The payload goes through hashMapToBundle, so values other than String, Integer and Float
		// never reach Firebase.
		Bundle eventBundle = AnalyticsWrapper.hashMapToBundle(payload);
		firebaseAnalytic.logEvent(eventName, eventBundle);
	}

	@Override
	public void sendRevenue(double revenue, String currency, String orderId) {
		// no revenue needed here for firebase
	}

	/**
	 * Replaces the base class's event-based version with Firebase's native screen tracking,
	 * passing null so no screen class override is set.
	 */
	@Override
	public void setCurrentScreen(Activity activity, String screenName) {
		Context context = activity.getApplicationContext();
		FirebaseAnalytics firebaseAnalytic = FirebaseAnalytics.getInstance(context);
		firebaseAnalytic.setCurrentScreen(activity, screenName,null);
	}

	/**
	 * The token fetch is asynchronous, so init returns before it completes, and a failure is only
	 * logged.
	 */
	private void setFirebaseServices()
	{
		// Get messaging instance token
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							Log.w(TAG, "getInstanceId failed", task.getException());
							return;
						}

						String token = task.getResult().getToken();
						Log.d(TAG, token);
					} });
	}

	@Override
	public void requestDeepLink(final Activity activity) {
		if(activity == null)
			return;

		// The listeners are registered with the activity, so the Task API removes them when that
		// activity stops.
		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(activity.getIntent())
				.addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
					@Override
					public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
						// A null result means the intent carried no dynamic link, and then no
						// event is sent.
						if (pendingDynamicLinkData != null) {
							// getQueryParameter decodes each value, so an encoded '&', '=' or '#'
							// stays inside its value.
							Uri deepLink = pendingDynamicLinkData.getLink();

							HashMap<String, Object> params = new HashMap<String, Object>();
							Set<String> paramsKeys = deepLink.getQueryParameterNames();

							for(String key : paramsKeys) {
								// the "id" parameter is not forwarded
								if( key.equals("id") )
									continue;

								// For a repeated key, getQueryParameter returns the first value.
								// For example, "?id=7&src=mail&src=ad" yields {src=mail}.
								params.put(key, deepLink.getQueryParameter(key));
							}

							// Every value here is a String, so hashMapToBundle keeps them all when
							// the event reaches Firebase.
							AnalyticsWrapper.sendEvent(activity, "deeplinkReceived", params);
						}
					}
				})
				.addOnFailureListener(activity, new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						Log.w(TAG, "getDynamicLink:onFailure", e);
					}
				});
	}
}
