/*
 * Implements the billing interface against the Google Play in-app billing service, API version 3,
 * reached over a bound Android service. startUsingService binds it, and the connection callbacks
 * set or clear _service and post an initialize success or failure notification.
 * acquireProductInformation fills the prices cache, which canStartPurchase, productInformation and
 * revenue logging read, so products must be fetched before a purchase can start. A purchase runs
 * beginPurchase, which posts an ask-user notification, then completePurchase, which launches the
 * store's buy screen; the result comes back through handleActivityResult, which posts the outcome
 * and logs revenue.
 */
package com.telvator.bfglib.bfgpurchase.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgreporting.analytics.AnalyticsWrapper;
import com.telvator.bfglib.bfgutils.bfgLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BillingGoogle extends Billing {

	private static final String TAG = "BillingGoogle";

	/**
	 * Response codes that the billing service returns in RESPONSE_CODE; any value not listed here
	 * falls into the default failure branches below.
	 */
	public class IInAppBillingResponceCode {
		public final static int RESULT_OK = 0;
		public final static int RESULT_USER_CANCELED = 1;
		public final static int RESULT_BILLING_UNAVAILABLE = 3;
		public final static int RESULT_ITEM_UNAVAILABLE = 4;
		public final static int RESULT_DEVELOPER_ERROR = 5;
		public final static int RESULT_ERROR = 6;
		public final static int RESULT_ITEM_ALREADY_OWNED = 7;
		public final static int RESULT_ITEM_NOT_OWNED = 8;
	}

	public BillingGoogle() {
		mDefaultProductId = bfgSettings.getString("iap_default_product_id",
				null);
	}

	/**
	 * Android calls these when the binding connects or drops, so the initialize notifications
	 * arrive asynchronously after startUsingService has returned.
	 */
	ServiceConnection _serviceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the field makes canStartPurchase and restorePurchase fail and keeps
			// cleanupService from unbinding.
			_service = null;
			NSNotification notification = NSNotification
					.notificationWithName(
							"NOTIFICATION_BILLING_INITIALIZE_FAILED",
							null);
			NSNotificationCenter.defaultCenter().postNotification(notification,
					0);
			Log.d(TAG, "billing.service disconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			_service = IInAppBillingService.Stub.asInterface(service);
			NSNotification notification = NSNotification
					.notificationWithName(
							"NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED",
							null);
			NSNotificationCenter.defaultCenter().postNotification(notification,
					0);
			Log.d(TAG, "billing.service connected");
		}
	};

	/**
	 * Request code sent with the buy intent and matched in handleActivityResult; results reach
	 * this class only if the activity forwards them.
	 */
	public final static int BILLING_REQUEST_CODE = 2001;

	IInAppBillingService _service;

	/**
	 * The outcome comes from the RESPONSE_CODE extra, not from the result argument, and a missing
	 * extra reads as 0, which counts as success. Other request codes or a null intent return false
	 * so the caller can handle them.
	 */
	@Override
	public boolean handleActivityResult(int request, int result,
			Intent responce) {
		Log.d(TAG, "onActivityResult code: " + request);
		if (request == BILLING_REQUEST_CODE && responce != null) {
			try {
				int responseCode = responce.getIntExtra("RESPONSE_CODE", 0);
				String purchaseData = responce.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = responce.getStringExtra("INAPP_DATA_SIGNATURE");

				// An empty sku is posted when no purchase data came back; purchase data without
				// productId throws and lands in the catch, so no notification is posted.
				String sku = "";
				if(purchaseData != null){
					JSONObject data = new JSONObject(purchaseData);
					sku = data.getString("productId");
				}
				String notifyStr = "";
				switch (responseCode) {
				case IInAppBillingResponceCode.RESULT_OK:
				// An already owned item is reported as success, but revenue is logged only for
				// code 0: for example, code 7 posts NOTIFICATION_PURCHASE_SUCCEEDED with no
				// revenue event.
				case IInAppBillingResponceCode.RESULT_ITEM_ALREADY_OWNED:
					notifyStr = "NOTIFICATION_PURCHASE_SUCCEEDED";
					break;
				case IInAppBillingResponceCode.RESULT_USER_CANCELED:
					notifyStr = "NOTIFICATION_PURCHASE_CANCELLED";
					break;
				default:
					notifyStr = "NOTIFICATION_PURCHASE_FAILED";
				}

				if(responseCode == IInAppBillingResponceCode.RESULT_OK){
					LogPurchase(purchaseData);
				}
				
				NSNotification notification = NSNotification
						.notificationWithName(notifyStr, sku);
				NSNotificationCenter.defaultCenter().postNotification(
						notification, 0);
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Sends revenue for the purchased sku using the price cached by acquireProductInformation. If
	 * the sku was never cached, the lookup gives null and the resulting exception is caught and
	 * printed, so no revenue is sent.
	 */
	private void LogPurchase(String data){
		if(data == null){
			return;
		}
		
		try {
			JSONObject json = new JSONObject(data);
			String sku = json.getString("productId");
			String orderId = json.getString("orderId");
			ItemData item = prices.get(sku);
			
			AnalyticsWrapper.sendRevenue(item.micros, item.curCode, orderId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean startUsingService() {
		// The intent names the Play Store package explicitly, because Android requires explicit
		// intents for binding services. True is returned before any connection exists.
		Intent intent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");

		mActivity.bindService(intent, _serviceConn, Context.BIND_AUTO_CREATE);
		return true;
	}

	@Override
	public void resumeUsingService() {
	}

	@Override
	public void stopUsingService() {
	}

	@Override
	public void cleanupService() {
		// Unbinds only while connected; after a disconnect _service is already null, so no unbind
		// is made.
		if (_service != null) {
			mActivity.unbindService(_serviceConn);
		}
	}

	@Override
	public boolean canStartPurchase() {
		return canStartPurchase(mDefaultProductId);
	}

	@Override
	public boolean canStartPurchase(String sku) {
		if (_service == null)
			return false;
		// Needs both a live binding and a cached entry from acquireProductInformation; a sku that
		// was not fetched gives false.
		ItemData item = prices.get(sku);
		return (item != null);
	}

	@Override
	public boolean beginPurchase() {

		if (bfgManager.sharedInstance().checkForInternetConnection(true) == false)
			return false;

		boolean ret = false;
		if (mDefaultProductId == null)
			bfgLog.e(TAG,
					"iap_default_product_id not defined in bfg_first_launch_settings.json");
		else{
			ret = beginPurchase(mDefaultProductId);
		}

		return ret;
	}

	@Override
	public boolean beginPurchase(String sku) {
		if (bfgManager.sharedInstance().checkForInternetConnection(true) == false)
			return false;

		NSNotification notification = null;
		if (canStartPurchase(sku)) {
			notification = NSNotification.notificationWithName(
					"NOTIFICATION_PURCHASE_ASKUSER", null);
			NSNotificationCenter.defaultCenter().postNotification(notification,
					0);
		} else {
			notification = NSNotification.notificationWithName(
					"NOTIFICATION_PURCHASE_FAILED", null);
			NSNotificationCenter.defaultCenter().postNotification(notification,
					0);
		}

		// True unless offline; an unknown or unfetched sku is reported only through the failed
		// notification.
		return true;
	}

	@Override
	public void completePurchase(String sku) {
		try {
			// Asks for a buy intent for a one-time in-app product with an empty developer payload;
			// a null _service throws here and is only logged below.
			Bundle buyIntentBundle = _service.getBuyIntent(3,
					mActivity.getPackageName(), sku, "inapp", "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE", -1);
			if (response != IInAppBillingResponceCode.RESULT_OK) {
				// Report the failure through the regular activity result handling.
				Intent data = new Intent();
				// For example, code 7 ends in a success notification for the sku, while a bundle
				// with no code, read as -1, ends in a failure notification.
				data.putExtra("RESPONSE_CODE", response);
				data.putExtra("INAPP_PURCHASE_DATA",
						(new JSONObject()).put("productId", sku).toString());
				data.putExtra("INAPP_DATA_SIGNATURE", "");
				handleActivityResult(BILLING_REQUEST_CODE, response, data);

			} else {
				PendingIntent pendingIntent = buyIntentBundle
						.getParcelable("BUY_INTENT");
				// Launches the store's purchase screen; its result returns to the activity under
				// BILLING_REQUEST_CODE, and nothing is posted until then.
				mActivity.startIntentSenderForResult(
						pendingIntent.getIntentSender(),
						BILLING_REQUEST_CODE,
						new Intent(),
						0,
						0,
						0);
			}
		} catch (Exception ex) {
			bfgLog.e(TAG, "beginPurchase failed", ex);
		}
	}

	@Override
	public void finishPurchase(String sku) {
		// Nothing to do on Google side.
	}

	@Override
	public void restorePurchase() {
		if (mDefaultProductId == null)
			bfgLog.e("bfgPurchase",
					"iap_default_product_id not defined in bfg_first_launch_settings.json");
		else
			restorePurchase(mDefaultProductId);
	}

	@Override
	public void restorePurchase(String sku) {
		if (sku != null) {

			ArrayList<String> products = new ArrayList<String>();
			products.add(sku);

			restorePurchase(products);
		}
	}

	@Override
	public void restorePurchase(List<String> skus)
	{
		if (_service != null)
		{
			try
			{
				// Lists the app's owned in-app items whatever the skus argument holds; the null
				// argument is the continuation token, so the listing starts at the first page.
				Bundle ownedItems = _service.getPurchases(3, mActivity.getPackageName(), "inapp", null);
				if (ownedItems.getInt("RESPONSE_CODE") == IInAppBillingResponceCode.RESULT_OK)
				{
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

					// Each owned purchase posts its own RESTORE_SUCCEEDED carrying its productId;
					// with nothing owned, no notification is posted at all.
					if (purchaseDataList != null && !purchaseDataList.isEmpty())
					{
						for (int i = 0; i < purchaseDataList.size(); ++i)
						{
							JSONObject json = new JSONObject(purchaseDataList.get(i));
							String product = json.getString("productId");
							NSNotification notification = NSNotification.notificationWithName("NOTIFICATION_RESTORE_SUCCEEDED", product);
							NSNotificationCenter.defaultCenter().postNotification(notification, 0);
						}
					}
					// Returning here skips the failure notification. The code below runs when
					// there is no service, the response is not OK, or an exception occurred, even
					// one thrown after some successes were already posted.
					return;
				}
			}
			catch (Exception ex)
			{
				bfgLog.e("bfgPurchase", "restorePurchase failed", ex);
			}
		}
		NSNotification notification = NSNotification.notificationWithName("NOTIFICATION_RESTORE_FAILED", null);
		NSNotificationCenter.defaultCenter().postNotification(notification, 0);
	}

	@Override
	public Hashtable<String, Object> productInformation(String sku) {
		Hashtable<String, Object> table = new Hashtable<String, Object>();
		ItemData item = prices.get(sku);
		if (item == null) {
			return table;
		}
		// price is the store's formatted string and currency its code, both as cached; a sku that
		// was not fetched gives an empty table.
		table.put("price", item.price);
		table.put("currency", item.curCode);
		table.put("description", item.description);
		return table;
	}

	@Override
	public Hashtable<String, Object> productInformation() {
		if (mDefaultProductId == null)
			bfgLog.e("bfgPurchase",
					"iap_default_product_id not defined in bfg_first_launch_settings.json");
		return productInformation(mDefaultProductId);
	}

	@Override
	public boolean acquireProductInformation(String pSKU) {
		List<String> skus = new ArrayList<String>();
		skus.add(pSKU);
		return acquireProductInformation(skus);
	}

	@Override
	public boolean acquireProductInformation(List<String> productIDs) {
		if (bfgManager.sharedInstance().checkForInternetConnection(true) == false)
			return false;

		try {
			// Copied into an ArrayList because Bundle.putStringArrayList takes that type.
			ArrayList<String> skuList = new ArrayList<String>();
			skuList.addAll(productIDs);
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

			// A blocking call to the service on the caller's thread; a null _service throws here
			// and ends in the failure notification.
			Bundle skuDetails = _service.getSkuDetails(3,
					mActivity.getPackageName(), "inapp", querySkus);

			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == IInAppBillingResponceCode.RESULT_OK) {

				ArrayList<String> responseList = skuDetails
						.getStringArrayList("DETAILS_LIST");
				// A response code other than OK caches nothing but still falls through to the
				// success notification below.
				if (responseList != null) {
					for (String thisResponse : responseList) {
						try {
							JSONObject object = new JSONObject(thisResponse);
							String sku = object.getString("productId");
							ItemData data = new ItemData();
							data.price = object.getString("price");
							// Converts the micro-unit amount to currency units: a
							// price_amount_micros of 990000 becomes 0.99, stored as a float.
							data.micros = (float) (Double.valueOf(object.getString("price_amount_micros"))/1000000);
							data.curCode = object.getString("price_currency_code");						
							data.title = object.getString("title");
							data.description = object.getString("description");
							// Replaces any earlier entry for the sku; a malformed entry is logged
							// and skipped without stopping the others.
							prices.put(sku, data);
						} catch (Exception ex) {
							bfgLog.e(TAG, "acquireProductInformation exception", ex);
						}
					}
				}
			}

		} catch (Exception ex) {
			bfgLog.e(TAG, "acquireProductInformation failed", ex);
			NSNotification notification = NSNotification
					.notificationWithName(
							"NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED",
							null);
			NSNotificationCenter.defaultCenter().postNotification(notification,
					0);
			return false;
		}

		// Posted once per call after the whole list has been processed, even if some entries were
		// skipped.
		NSNotification notification = NSNotification
				.notificationWithName(
						"NOTIFICATION_PURCHASE_PRODUCTINFORMATION",
						null);
		NSNotificationCenter.defaultCenter().postNotification(notification,
				0);

		return true;
	}

	@Override
	public boolean acquireProductInformation() {
		if (mDefaultProductId == null)
			bfgLog.e("bfgPurchase",
					"iap_default_product_id not defined in bfg_first_launch_settings.json");
		return acquireProductInformation(mDefaultProductId);
	}

	@Override
	public String getCurrentUser() {
		return "";
	}

	@Override
	public void setCurrentUser(String pUserId) {
	}

	@Override
	public void setCurrentUserMarketplace(String pMarketplace) {
	}

	@Override
	public void consumePurchase(String sku) {
	}

	@Override
	public void defineConsumableSKUs(Set<String> skusMapSet) {
	}

	@Override
	public String getAppstoreName() {
		return "google";
	}

	 /**
	  * Cache from sku to fetched product details; only acquireProductInformation adds or replaces
	  * entries, and none are ever removed.
	  */
	 Map<String, ItemData> prices = new HashMap<String, ItemData>();
	 class ItemData
	 {
		 /**
		  * Amount in whole currency units, that is price_amount_micros divided by one million;
		  * LogPurchase sends this as the revenue value.
		  */
		 public float micros;
		 public String curCode;
		 public String title;
		 public String description;
		 public String price;
	 }
}
