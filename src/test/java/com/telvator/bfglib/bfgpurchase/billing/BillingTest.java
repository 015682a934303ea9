/*
 * Starts MainActivity and checks that Billing.create picks the store by the game version, then
 * drives each store's billing and watches the NOTIFICATION_ names it posts to the default
 * NSNotificationCenter. For Google Play the test binds a PlayStore of its own through Robolectric,
 * so every call the billing makes to the service lands in that class and its answers can be set
 * per call. For Amazon the test feeds responses built with the SDK's builders straight into a
 * MyPurchasingListener. Revenue and fulfillment are checked through the Adjust and Kiwi log lines.
 */
package com.telvator.bfglib.bfgpurchase.billing;

import static com.pelrorix.engine.android.AppStartTest.awaitLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.android.vending.billing.IInAppBillingService;
import com.pelrorix.engine.android.AppStartTest;
import com.pelrorix.engine.android.MainActivity;
import com.pelrorix.engine.android.VersionHelper;
import com.telvator.bfglib.NSNotificationCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/** The store's billing as MainActivity creates it, with the notifications the game observes. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The one product the PlayStore lists; any other SKU gets no details.
     */
    private static final String SKU = "com.pelrorix.engine.android.fullgame";
    /**
     * Filled by the observer registered in observe() and emptied by posted().
     */
    private final List<String> notifications = new ArrayList<String>();

    /** The Play Store's billing service, as a test binds it; a purchase's code is the test's. */
    static class PlayStore extends IInAppBillingService.Stub {
        /**
         * The RESPONSE_CODE getBuyIntent answers with; tests change it between purchases to steer
         * the outcome.
         */
        int buyResponse = 0;
        /**
         * The last intent handed out, kept so a test can compare it with what the activity was
         * asked to launch.
         */
        PendingIntent buyIntent;

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<String>();
            // Only SKU among the requested ids gets a details entry; other ids are left out rather
            // than reported as errors.
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                if (sku.equals(SKU)) {
                    details.add("{\"productId\":\"" + SKU + "\",\"price\":\"$4.99\",\"price_amount_micros\":\"4990000\","
                            + "\"price_currency_code\":\"USD\",\"title\":\"Full game\",\"description\":\"All levels\"}");
                }
            }
            return response(0, "DETAILS_LIST", details);
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // The pending intent wraps an Intent whose action is the SKU, and it is built even
            // when buyResponse is not 0.
            Bundle bundle = response(buyResponse, null, null);
            buyIntent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(sku),
                    PendingIntent.FLAG_IMMUTABLE);
            bundle.putParcelable("BUY_INTENT", buyIntent);
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // Always reports two owned products, SKU and one named bonus, which a restore turns
            // into two notifications.
            return response(0, "INAPP_PURCHASE_DATA_LIST",
                    new ArrayList<String>(Arrays.asList("{\"productId\":\"" + SKU + "\"}", "{\"productId\":\"bonus\"}")));
        }

        private static Bundle response(int code, String key, ArrayList<String> list) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", code);
            bundle.putStringArrayList(key, list);
            return bundle;
        }
    }

    /**
     * Registered before each test, so notifications posted while MainActivity starts are seen too.
     */
    @Before
    public void observe() {
        // Records the name, plus a space and the object when there is one; an empty-string object
        // therefore shows as a trailing space.
        NSNotificationCenter.Observer observer = n -> notifications.add(n.getName() + (n.getObject() == null ? "" : " " + n.getObject()));
        for (String name : new String[] {"BILLING_INITIALIZE_SUCCEEDED", "PURCHASE_PRODUCTINFORMATION",
                "PURCHASE_PRODUCTINFORMATION_FAILED", "PURCHASE_ASKUSER", "PURCHASE_SUCCEEDED", "PURCHASE_CANCELLED",
                "PURCHASE_FAILED", "RESTORE_SUCCEEDED", "RESTORE_FAILED"}) {
            // Only these nine names are recorded; anything else the billing posts goes unseen by
            // the tests.
            NSNotificationCenter.defaultCenter().addObserver("NOTIFICATION_" + name, observer);
        }
    }

    /**
     * Idles the main looper first so that posts queued there are delivered, then returns and
     * clears what arrived since the last call, with the NOTIFICATION_ prefix removed.
     */
    private String posted() {
        ShadowLooper.idleMainLooper();
        String posted = notifications.toString().replace("NOTIFICATION_", "");
        notifications.clear();
        return posted;
    }

    /**
     * The helper is built and dropped; the tests rely on its construction alone to change the
     * version that Billing.create reads, with isFull fixed to false.
     */
    private static void setGameVersion(final int version) {
        new VersionHelper() {
            @Override
            public int getGameVersion() {
                return version;
            }

            @Override
            public boolean isFull() {
                return false;
            }
        };
    }

    @Test
    public void createChoosesTheStoreByGameVersion() {
        MainActivity main = AppStartTest.start();
        // With the version AppStartTest starts with, MainActivity made a Google Play billing.
        assertTrue(main._Billing instanceof BillingGoogle);
        setGameVersion(2);
        // Version 2 selects Amazon and version 3 no store at all, so create returns null.
        assertTrue(Billing.create(main) instanceof BillingAmazon);
        setGameVersion(3);
        assertNull(Billing.create(main));
    }

    @Test
    public void googlePlayWithoutItsServiceAnswersUnavailable() {
        Billing billing = AppStartTest.start()._Billing;
        // Discards what the start posted, since here no service answers the bind.
        posted();
        assertFalse(billing.acquireProductInformation());
        billing.restorePurchase();
        assertFalse(billing.canStartPurchase());
        // Two notifications for three calls: they match the product query and the restore, and
        // canStartPurchase adds none.
        assertEquals("[PURCHASE_PRODUCTINFORMATION_FAILED, RESTORE_FAILED]", posted());
    }

    @Test
    public void googlePlaySellsThroughTheBoundService() throws Exception {
        PlayStore store = new PlayStore();
        // Robolectric answers a bindService for the Play Store's billing action and package with
        // this PlayStore, and Stub.asInterface then gives the billing this same object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), store);
        MainActivity main = AppStartTest.start();
        Billing billing = main._Billing;
        assertEquals("[BILLING_INITIALIZE_SUCCEEDED]", posted());

        assertTrue(billing.acquireProductInformation());
        // The map carries currency, description and price from the details JSON, but not title;
        // the TreeMap only sorts the keys for a stable string.
        assertEquals("{currency=USD, description=All levels, price=$4.99}",
                new TreeMap<String, Object>(billing.productInformation()).toString());
        assertTrue(billing.beginPurchase());
        // beginPurchase returns true even for an SKU the store never listed; the failure comes as
        // a notification instead.
        assertTrue(billing.beginPurchase("unknown"));
        assertEquals("[PURCHASE_PRODUCTINFORMATION, PURCHASE_ASKUSER, PURCHASE_FAILED]", posted());

        // With buyResponse 0 the billing launches the store's intent for a result under
        // BILLING_REQUEST_CODE, and nothing is posted until that result arrives.
        billing.completePurchase(SKU);
        ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        assertEquals(store.buyIntent.getIntentSender(), request.intentSender);
        assertEquals(BillingGoogle.BILLING_REQUEST_CODE, request.requestCode);
        // Code 7 from getBuyIntent posts PURCHASE_SUCCEEDED at once and code 4 PURCHASE_FAILED,
        // both with the SKU as object.
        store.buyResponse = 7;
        billing.completePurchase(SKU);
        store.buyResponse = 4;
        billing.completePurchase(SKU);
        assertEquals("[PURCHASE_SUCCEEDED " + SKU + ", PURCHASE_FAILED " + SKU + "]", posted());

        // Results come back through onActivityResult with RESULT_OK (-1), and the RESPONSE_CODE
        // extra decides: 0 succeeds, 1 cancels, 6 fails.
        for (int code : new int[] {0, 1, 6}) {
            Intent result = new Intent().putExtra("RESPONSE_CODE", code)
                    .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + SKU + "\",\"orderId\":\"GPA.1\"}");
            shadowOf(main).callOnActivityResult(BillingGoogle.BILLING_REQUEST_CODE, -1, result);
        }
        assertEquals("[PURCHASE_SUCCEEDED " + SKU + ", PURCHASE_CANCELLED " + SKU + ", PURCHASE_FAILED " + SKU + "]", posted());
        // The success also reaches Adjust as a revenue event of 4.99 USD, the price the details
        // gave for SKU.
        awaitLog("Adjust", "event(4.99000 USD, 'gp0rch')");

        billing.restorePurchase();
        // Every product getPurchases returns gets its own RESTORE_SUCCEEDED, in list order,
        // including bonus, which is not the game's SKU.
        assertEquals("[RESTORE_SUCCEEDED " + SKU + ", RESTORE_SUCCEEDED bonus]", posted());

        // With no active network both calls refuse at once, show the toast instead and post no
        // notification.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(billing.beginPurchase(SKU));
        assertFalse(billing.acquireProductInformation());
        ShadowLooper.idleMainLooper();
        assertEquals("The store needs an internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", posted());
    }

    @Test
    public void amazonAnswersThroughItsPurchasingListener() throws Exception {
        MainActivity main = AppStartTest.start();
        setGameVersion(2);
        Billing billing = Billing.create(main);
        posted();
        // Starting the service posts BILLING_INITIALIZE_SUCCEEDED; beginPurchase before any
        // product data returns true yet posts PURCHASE_FAILED, and productInformation stays empty.
        assertTrue(billing.startUsingService());
        assertTrue(billing.beginPurchase());
        assertTrue(billing.productInformation().isEmpty());
        assertEquals("[BILLING_INITIALIZE_SUCCEEDED, PURCHASE_FAILED]", posted());
        // The Kiwi log shows that starting the service registered a MyPurchasingListener.
        awaitLog("Kiwi", "PurchasingListener registered: " + MyPurchasingListener.class.getName());

        // A fresh listener, not the registered one, is driven here; its notifications still reach
        // the observers, who listen on the shared default center.
        MyPurchasingListener listener = new MyPurchasingListener();
        Product product = new ProductBuilder().setSku(SKU).setProductType(ProductType.ENTITLED)
                .setPrice("$1,234.56").setDescription("All levels").setTitle("Full game").setSmallIconUrl("").build();
        // A successful response makes the product retrievable by its SKU and posts
        // PURCHASE_PRODUCTINFORMATION; the unavailable SKU gone adds no notification.
        listener.onProductDataResponse(new ProductDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL)
                .setProductData(Collections.singletonMap(SKU, product))
                .setUnavailableSkus(new HashSet<String>(Arrays.asList("gone"))).build());
        assertEquals(product, listener.getProductBySku(SKU));
        // A failed response posts PURCHASE_PRODUCTINFORMATION_FAILED.
        listener.onProductDataResponse(new ProductDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(ProductDataResponse.RequestStatus.FAILED).build());
        assertEquals("[PURCHASE_PRODUCTINFORMATION, PURCHASE_PRODUCTINFORMATION_FAILED]", posted());

        UserData user = new UserDataBuilder().setUserId("user-1").setMarketplace("US").build();
        Receipt receipt = new ReceiptBuilder().setReceiptId("receipt-1").setSku(SKU)
                .setProductType(ProductType.ENTITLED).setPurchaseDate(new java.util.Date()).build();
        PurchaseResponse.RequestStatus[] statuses = {PurchaseResponse.RequestStatus.SUCCESSFUL,
                PurchaseResponse.RequestStatus.ALREADY_PURCHASED, PurchaseResponse.RequestStatus.FAILED};
        // SUCCESSFUL and ALREADY_PURCHASED both post PURCHASE_SUCCEEDED with the receipt's SKU;
        // FAILED posts PURCHASE_FAILED.
        for (PurchaseResponse.RequestStatus status : statuses) {
            listener.onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(new RequestId())
                    .setRequestStatus(status).setUserData(user).setReceipt(receipt).build());
        }
        // With no receipt there is no SKU to name, and the failure is posted with an empty-string
        // object, seen as the trailing space below.
        listener.onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(PurchaseResponse.RequestStatus.INVALID_SKU).setUserData(user).build());
        assertEquals("[PURCHASE_SUCCEEDED " + SKU + ", PURCHASE_SUCCEEDED " + SKU + ", PURCHASE_FAILED " + SKU
                + ", PURCHASE_FAILED ]", posted());
        // The revenue is the $1,234.56 price parsed as 1234.56, with the marketplace US where a
        // currency goes.
        awaitLog("Adjust", "event(1234.56000 US, 'gp0rch')");
        // Two fulfillment notices, as many as the responses that posted PURCHASE_SUCCEEDED.
        assertEquals(2, AppStartTest.log("Kiwi").stream().filter(m -> m.endsWith("sendNotifyFulfillment")).count());

        // Each receipt of a successful update yields one RESTORE_SUCCEEDED, in receipt order.
        listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL).setUserData(user)
                .setReceipts(Arrays.asList(receipt, new ReceiptBuilder().setReceiptId("receipt-2").setSku("bonus")
                        .setProductType(ProductType.ENTITLED).setPurchaseDate(new java.util.Date()).build()))
                .setHasMore(false).build());
        // A failed update posts nothing: no RESTORE_FAILED follows in the list below.
        listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(PurchaseUpdatesResponse.RequestStatus.FAILED).setUserData(user).build());
        assertEquals("[RESTORE_SUCCEEDED " + SKU + ", RESTORE_SUCCEEDED bonus]", posted());
    }

    @Test
    public void amazonPricesParseForTheirLocale() throws Exception {
        // parse follows the locale: US groups with commas and uses a decimal point, Germany the
        // reverse, and the trailing euro sign does not stop either from giving 1234.56.
        assertEquals(new BigDecimal("1234.56"), MyPurchasingListener.parse("$1,234.56", Locale.US));
        assertEquals(new BigDecimal("1234.56"), MyPurchasingListener.parse("1.234,56 €", Locale.GERMANY));
    }
}
