/*
 * Receives the Amazon in-app purchasing callbacks and turns each result into a named notification
 * on the default notification center, so the rest of the library only sees purchase, restore and
 * product-information events. A successful product data response caches the store's Product
 * objects by SKU. A later purchase response looks up its SKU in that cache to parse the price and
 * report revenue through AnalyticsWrapper before confirming fulfillment. Purchase updates arrive
 * in pages, and the handler requests the next page itself until the store reports no more.
 */
package com.telvator.bfglib.bfgpurchase.billing;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgreporting.analytics.AnalyticsWrapper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class MyPurchasingListener implements PurchasingListener {
    private static final String TAG = "MyPurchasingListener";
    private String currentUserId = null;
    private String currentMarketplace = null;

    /**
     * Each successful product data response replaces the whole map, so every lookup returns null
     * until the first one arrives.
     */
    private Map<String, Product> inAppProducts = new HashMap<String, Product>();

    /**
     * Returns null both for an unknown SKU and for the empty SKU that a purchase response without
     * a receipt passes in.
     */
    public Product getProductBySku(String sku) {
        if (inAppProducts.containsKey(sku)) return inAppProducts.get(sku);
        return null;
    }

    /**
     * Strips every character other than digits, dots and commas, then parses with the locale's
     * grouping and decimal rules. For example, "$1,234.56" in Locale.US becomes "1,234.56" and
     * then 1234.56. A string left with no digits, such as "", throws ParseException.
     */
    public static BigDecimal parse(final String amount, final Locale locale) throws ParseException {
        final NumberFormat format = NumberFormat.getNumberInstance(locale);
        // setParseBigDecimal makes parse return a BigDecimal, which the cast below needs and which
        // keeps the decimal digits exact.
        if (format instanceof DecimalFormat) {
            ((DecimalFormat) format).setParseBigDecimal(true);
        }
        return (BigDecimal) format.parse(amount.replaceAll("[^\\d.,]",""));
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        Receipt receipt = null;
        final String requestId = purchaseResponse.getRequestId().toString();
        final String userId = purchaseResponse.getUserData().getUserId();
        final PurchaseResponse.RequestStatus purchaseRequestStatus = purchaseResponse.getRequestStatus();
        // Stays empty when the response carries no receipt, so the failure notification is then
        // posted with an empty SKU.
        String productId = "";
        Log.d(TAG, "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + purchaseRequestStatus + ")");

        String marketplace;
        receipt = purchaseResponse.getReceipt();
        if (receipt != null) {
            productId = receipt.getSku();

            String jsonStr = receipt.toJSON().toString();
            Log.d(TAG, "onPurchaseResponse: receipt json:" + jsonStr);
        }

        // Looked up before the switch even for failures, but only the successful revenue path
        // reads it.
        Product product = getProductBySku(productId);

        switch (purchaseRequestStatus) {
            case SUCCESSFUL:
            case ALREADY_PURCHASED:
                if (receipt != null) {
                    // Revenue is reported only for a new purchase. ALREADY_PURCHASED still posts
                    // success and confirms fulfillment, but sends no revenue.
                    if (purchaseRequestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL) {
                        // Any exception here is caught and printed, including a ParseException
                        // from an unparsable price or a missing product for the SKU, so the
                        // success notification and fulfillment below still run.
                        try {
                            marketplace = purchaseResponse.getUserData().getMarketplace();
                            double price = parse(product.getPrice(), Locale.getDefault()).doubleValue();
                            AnalyticsWrapper.sendRevenue(price, marketplace, purchaseResponse.getReceipt().getReceiptId());
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    NSNotification notification = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_SUCCEEDED", productId);
                    NSNotificationCenter.defaultCenter().postNotification(notification, 0L);
                    // Tells the store the item was delivered, and runs only after listeners have
                    // been told of the success.
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                } else {
                    // A success status without a receipt has no SKU or receipt id to fulfill, so
                    // it is reported as a failure.
                    NSNotification notification = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productId);
                    NSNotificationCenter.defaultCenter().postNotification(notification, 0L);
                }
                break;
            case FAILED:
            case INVALID_SKU:
            case NOT_SUPPORTED:
            // Any other status also lands here and is reported as a failure.
            default:
                NSNotification notification = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_FAILED", productId);
                NSNotificationCenter.defaultCenter().postNotification(notification, 0L);
                break;
        }

    }

    /**
     * Invoked once the call from {@link PurchasingService#getUserData()} is complete.
     *
     * @param userDataResponse The UserDataResponse object, which contains a requestId, a RequestStatus,
     *                         and a UserData object.
     */
    @Override
    public void onUserDataResponse(final UserDataResponse userDataResponse) {
        final UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                // Set only from a successful user data response; a failure leaves the previous
                // values in place.
                currentUserId = userDataResponse.getUserData().getUserId();
                currentMarketplace = userDataResponse.getUserData().getMarketplace();
                break;
            case FAILED:
                break;
            case NOT_SUPPORTED:
                break;
        }
    }

    /**
     * Invoked once the call from {@link PurchasingService#getProductData} is complete.
     *
     * <p>The ProductDataResponse object includes a map of requested SKUs with their respective
     * product information and a list of those SKUs that are not recognized by the Amazon Appstore.
     *
     * @param productDataResponse The ProductDataResponse object which includes a map of requested
     *                            SKUs with their respective product information and a list of all
     *                            unrecognized SKUs.
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse productDataResponse) {
        final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
        Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG, "onProductDataResponse: successful");

                final Set<String> unavailableSkus = productDataResponse.getUnavailableSkus();
                if (unavailableSkus.size() > 0) {
                    Log.d(TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
                    for (String sku : unavailableSkus) {
                        Log.d(TAG, "unavailable sku: " + sku);
                    }
                }

                // The unavailable SKUs above are only logged and are not in this map, so
                // getProductBySku returns null for them.
                inAppProducts = productDataResponse.getProductData();

                // Posted after the cache is replaced, so listeners that query products see the new
                // data.
                NSNotification notification = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_PRODUCTINFORMATION", null);
                NSNotificationCenter.defaultCenter().postNotification(notification, 0L);

                break;
            case FAILED:
            case NOT_SUPPORTED:
                // No retry is issued here; listeners receive the failure notification and decide
                // what to do.
                Log.d(TAG, "onProductDataResponse: failed, should retry request");

                notification = NSNotification.notificationWithName("NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED", null);
                NSNotificationCenter.defaultCenter().postNotification(notification, 0L);

                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        Log.d(TAG, "onPurchaseUpdatesResponse: requestId (" + purchaseUpdatesResponse.getRequestId()
                + ") purchaseUpdatesResponseStatus (" + purchaseUpdatesResponse.getRequestStatus()
                + ") userId (" + purchaseUpdatesResponse.getUserData().getUserId() + ")");

        PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                List<Receipt> receipts = purchaseUpdatesResponse.getReceipts();

                // Each returned receipt posts its own restore notification with its SKU, and an
                // empty page posts nothing.
                for (Receipt receipt : receipts) {
                    NSNotification notification = NSNotification.notificationWithName("NOTIFICATION_RESTORE_SUCCEEDED", receipt.getSku());
                    NSNotificationCenter.defaultCenter().postNotification(notification, 0L);
                }

                // The next page arrives later through a fresh call to this method, which keeps
                // paging until hasMore is false.
                if (purchaseUpdatesResponse.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }

                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
                break;
            default:
                break;
        }
    }
}
