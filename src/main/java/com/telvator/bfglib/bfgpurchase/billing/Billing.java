/*
 * Defines the store-neutral billing interface and a factory that picks the concrete store
 * implementation. create builds the subclass for the current game version and only then stores the
 * activity in mActivity, which the subclasses need to reach their store; an object built any other
 * way has no activity. In both subclasses the constructor reads mDefaultProductId from settings,
 * and the no-argument overloads act on that default id. Store outcomes reach callers mainly as
 * posted notifications rather than as return values.
 */
package com.telvator.bfglib.bfgpurchase.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telvator.bfglib.bfgutils.bfgLog;
import com.pelrorix.engine.android.VersionHelper;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public abstract class Billing
{

	private static final String TAG = "Billing";
	public static Billing create(Activity activity) {

		Billing pbillingManager = null;

		// The installer package is queried, but the store is chosen by game version.
		PackageManager pm = activity.getPackageManager();
		String installer = pm.getInstallerPackageName(activity.getPackageName());

		// Game version 1 is the Google build, 2 the Amazon build.
		int gameVersion = VersionHelper.sharedInstance().getGameVersion();
		switch (gameVersion) {
		case 1:
			pbillingManager = new BillingGoogle();
			break;
		case 2:
			pbillingManager = new BillingAmazon();
			break;
		default:
			bfgLog.e(TAG, "Unknown game version");
			// Callers must handle a null return; no activity is stored in this case.
			return null;
		}

		// Assigned after construction, so subclass constructors cannot use the activity; it is
		// first needed when the service methods run.
		pbillingManager.mActivity = activity;

		return pbillingManager;
	}

	/**
	 * Default for stores that do not use activity results; false tells the caller the result was
	 * not handled here.
	 */
	public boolean handleActivityResult(int request, int result, Intent responce)
	{
		return false;
	}

	public abstract boolean startUsingService();

	public abstract void resumeUsingService();

	public abstract void stopUsingService();

	public abstract void cleanupService();

	public abstract boolean canStartPurchase();

	public abstract boolean canStartPurchase(String sku);

	public abstract boolean beginPurchase();

	public abstract boolean beginPurchase(String sku);

	public abstract void completePurchase(String purchaseKey);

	public abstract void finishPurchase(String purchaseKey);

	public abstract void restorePurchase();

	public abstract void restorePurchase(String purchaseKey);

	public abstract void restorePurchase(List<String> products);

	public abstract Hashtable<String, Object> productInformation();

	public abstract Hashtable<String, Object> productInformation(String product);

	public abstract boolean acquireProductInformation();

	public abstract boolean acquireProductInformation(String product);

	public abstract boolean acquireProductInformation(List<String> products);

	public abstract String getCurrentUser();

	public abstract void setCurrentUser(String pUserId);

	public abstract void setCurrentUserMarketplace(String pMarketplace);

	public abstract void consumePurchase(String purchaseKey);

	public abstract void defineConsumableSKUs(Set<String> skusMapSet);

	public abstract String getAppstoreName();

	Activity mActivity;

	protected String mDefaultProductId;
}
