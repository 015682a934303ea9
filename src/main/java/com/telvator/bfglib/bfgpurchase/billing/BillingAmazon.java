/*
 * Implements the billing interface on top of the Amazon in-app purchasing PurchasingService.
 * startUsingService registers a listener and requests user data. The product lookups in
 * canStartPurchase and productInformation go through that listener, so they give false or empty
 * results until it exists. A purchase takes two calls: beginPurchase only posts an ask-user or
 * failed notification, and completePurchase sends the store request. Store requests return at
 * once, and their answers reach the listener; several interface methods are empty or return fixed
 * values here.
 */
package com.telvator.bfglib.bfgpurchase.billing;

import android.content.Intent;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgutils.bfgLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class BillingAmazon extends Billing
{

	private static final String TAG = "BillingAmazon";

	public BillingAmazon()
	{
		mDefaultProductId = bfgSettings.getString("iap_default_product_id", null);
	}
	
	@Override
	public boolean startUsingService()
	{
		_listener = new MyPurchasingListener();
		PurchasingService.registerListener(mActivity.getApplicationContext(), _listener);
		PurchasingService.getUserData();
		// Success is posted right after registering, without waiting for any store response.
		NSNotification notification = NSNotification.notificationWithName("NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED", null);
		NSNotificationCenter.defaultCenter().postNotification(notification, 0);
		return true;
	}

	@Override
	public void resumeUsingService()
	{
	}

	@Override
	public void stopUsingService()
	{
	}

	@Override
	public void cleanupService()
	{
	}

	@Override
	public boolean canStartPurchase()
	{
		return canStartPurchase(mDefaultProductId);
	}

	@Override
	public boolean canStartPurchase(String sku)
	{
		if (_listener == null)
			return false;
		// True only when the listener returns a product for this sku; before startUsingService
		// this is always false.
		return (_listener.getProductBySku(sku) == null) ? false : true;
	}

	@Override
	public boolean beginPurchase()
	{
		if (mDefaultProductId == null)
		{
			bfgLog.e(TAG, "iap_default_product_id not defined in bfg_first_launch_settings.json");
			return false;
		}

		return beginPurchase(mDefaultProductId);
	}

	@Override
	public boolean beginPurchase(String sku)
	{
		// Only a missing connection gives false; when the product is unknown, the failure is
		// reported by notification and the method still returns true.
		if (bfgManager.sharedInstance().checkForInternetConnection(true) == false)
			return false;

		NSNotification notification = null;
		if (canStartPurchase(sku))
		{
			notification = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_ASKUSER", null);
			NSNotificationCenter.defaultCenter().postNotification(notification, 0);
		}
		else
		{
			notification = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", null);
			NSNotificationCenter.defaultCenter().postNotification(notification, 0);
		}

		return true;
	}

	@Override
	public void completePurchase(String sku)
	{
		// This sends the actual purchase request; the outcome is delivered to the registered
		// listener, not returned.
		PurchasingService.purchase(sku);
	}

	@Override
	public void finishPurchase(String sku)
	{
	}

	@Override
	public void restorePurchase()
	{
		restorePurchase(mDefaultProductId);
	}

	@Override
	public void restorePurchase(String sku)
	{
		ArrayList<String> skus = new ArrayList<String>();
		skus.add(sku);
		restorePurchase(skus);
	}

	@Override
	public void restorePurchase(List<String> skus)
	{
		// Requests all purchase updates; the sku list is not used.
		PurchasingService.getPurchaseUpdates(true);
	}

	@Override
	public Hashtable<String, Object> productInformation(String sku)
	{
		Hashtable<String, Object> table = new Hashtable<String, Object>();

		if (_listener == null)
		{
			return table;
		}

		Product product = _listener.getProductBySku(sku);

		if (product == null)
			return table;

		table.put("price", product.getPrice());
		// The currency key is always an empty string, so when a product is found callers still get
		// the same three keys as from the Google implementation.
		table.put("currency", "");
		table.put("description", product.getDescription());

		return table;
	}

	@Override
	public Hashtable<String, Object> productInformation()
	{
		return productInformation(mDefaultProductId);
	}
	
	@Override
	public boolean acquireProductInformation()
	{
		if (mDefaultProductId == null)
		{
			// The error is only logged; a null id is still wrapped in the list and sent on.
			bfgLog.e("bfgPurchase", "iap_default_product_id not defined in bfg_first_launch_settings.json");
		}
		return acquireProductInformation(mDefaultProductId);
	}

	@Override
	public boolean acquireProductInformation(String pSKU)
	{
		List<String> skus = new ArrayList<String>();
		skus.add(pSKU);
		return acquireProductInformation(skus);
	}

	@Override
	public boolean acquireProductInformation(final List<String> prodIDs)
	{
		if (bfgManager.sharedInstance().checkForInternetConnection(true) == false)
			return false;

		// The request runs on a new thread, and true means only that the thread was started;
		// product data arrives through the listener.
		Thread productDataThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The HashSet drops duplicate ids before the request.
				Set<String> skus = new HashSet<String>(prodIDs);
				PurchasingService.getProductData(skus);
			}
		});
		productDataThread.start();

		return true;
	}

	@Override
	public String getCurrentUser()
	{
		// No user is tracked for this store, and the user and marketplace setters below do
		// nothing.
		return "";
	}

	@Override
	public void setCurrentUser(String pUserId)
	{
	}

	@Override
	public void setCurrentUserMarketplace(String pMarketplace)
	{
	}

	@Override
	public boolean handleActivityResult(int request, int result, Intent responce)
	{
		return false;
	}

	@Override
	public void consumePurchase(String pSKU)
	{
	}

	@Override
	public void defineConsumableSKUs(final Set<String> skusMapSet)
	{
	}

	@Override
	public String getAppstoreName()
	{
		return "amazon";
	}

	/**
	 * Created by startUsingService and null before it; the purchase checks and the product lookups
	 * depend on it.
	 */
	private MyPurchasingListener _listener;
}
