/*
 * Wraps one billing client whose purchase updates arrive at the subclass's onPurchasesUpdated.
 * After a successful connect, queryPurchases chains two asynchronous queries, one-time products
 * and then subscriptions. It collects both into one list before building the checker, and a
 * failing query ends the chain there.
 */
package de.elvinex.fullwiki.shop;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns the billing client, which reports purchase flows to this object, and turns the owned
 * purchases into a checker.
 */
public abstract class ShopConnector implements PurchasesUpdatedListener {

    /**
     * Held weakly so the connector does not keep an activity alive; it may already be cleared when
     * a query answers.
     */
    protected final WeakReference<Context> context;
    protected final BillingClient billingClient;
    /**
     * May stay null; then a failed query is reported only through the listener.
     */
    protected ShopErrorHandler errorHandler;

    public ShopConnector(Context context) {
        this.context = new WeakReference<>(context);
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    public void connect(BillingClientStateListener listener) {
        // The listener learns whether setup succeeded; purchases are only queried after an OK
        // result.
        billingClient.startConnection(listener);
    }

    public void disconnect() {
        billingClient.endConnection();
    }

    /**
     * Queries one-time products, then subscriptions, and hands the listener a checker built from
     * both. A failed query is reported to the error handler and the listener gets a license-only
     * checker.
     */
    public void queryPurchases(ShopListener listener, boolean validLicense) {
        // Shared by both queries: the one-time purchases are added first, then the subscriptions.
        List<Purchase> allPurchases = new ArrayList<>();
        queryPurchases(BillingClient.ProductType.INAPP, allPurchases, listener, validLicense, () ->
                queryPurchases(BillingClient.ProductType.SUBS, allPurchases, listener, validLicense, () -> {
                    Context context = this.context.get();
                    // ProductChecker needs a context for the product ids.
                    if (context == null) {
                        listener.onShopConnected(new ProductCheckerEasy(validLicense));
                    } else {
                        listener.onShopConnected(new ProductChecker(context, allPurchases, billingClient, validLicense));
                    }
                }));
    }

    private void queryPurchases(String productType, List<Purchase> allPurchases, ShopListener listener, boolean validLicense, Runnable next) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();
        billingClient.queryPurchasesAsync(params, (BillingResult billingResult, List<Purchase> purchases) -> {
            int response = billingResult.getResponseCode();
            if (response == BillingClient.BillingResponseCode.OK) {
                // A null list counts as no purchases.
                if (purchases != null) allPurchases.addAll(purchases);
                next.run();
            } else {
                // A failure ends the chain here. After a failed one-time query the subscription
                // query never starts, and purchases already collected are dropped in favour of a
                // license-only checker.
                if (errorHandler != null) errorHandler.onError(response);
                listener.onShopConnected(new ProductCheckerEasy(validLicense));
            }
        });
    }

}
