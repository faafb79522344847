package de.elvinex.fullwiki.shop;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Shop connection for the shop screen: stays connected to query product details and run purchase
 * flows. Errors go to the listener's onError.
 */
public class ShopCreator extends ShopConnector {

    private final ShopCreatorListener listener;

    public ShopCreator(Activity activity, ShopCreatorListener listener) {
        super(activity);
        this.listener = listener;
        this.errorHandler = listener;
    }

    /**
     * Checks the license, connects and hands the listener a checker built from the purchases. If
     * billing cannot be set up, the listener gets a license-only checker.
     */
    public void connect() {
        new LicenseUpdater(context.get()).checkLicense(validLicense -> connect(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int response = billingResult.getResponseCode();
                if (response == BillingClient.BillingResponseCode.OK) {
                    queryPurchases(listener, validLicense);
                } else {
                    listener.onError(response);
                    listener.onShopConnected(new ProductCheckerEasy(validLicense));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                listener.onError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            }
        }));
    }

    public void queryProductDetails(List<QueryProductDetailsParams.Product> products, ProductDetailsResponseListener detailsListener) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        billingClient.queryProductDetailsAsync(params, detailsListener);
    }

    /**
     * Starts the purchase flow; its result arrives in onPurchasesUpdated. Without product details
     * (no price was found) the result is BILLING_UNAVAILABLE at once, which the shop shows as the
     * store-unavailable toast.
     */
    public void performPurchase(@Nullable ProductDetails productDetails) {
        Context context = this.context.get();
        if (productDetails == null || !(context instanceof Activity)) {
            BillingResult unavailable = BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                    .build();
            onPurchasesUpdated(unavailable, null);
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        // A subscription is bought through one of its offers; the first one is the one shown.
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            productParams.setOfferToken(offers.get(0).getOfferToken());
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams.build()))
                .build();
        billingClient.launchBillingFlow((Activity) context, flowParams);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        listener.onPurchasesUpdated(billingResult, list, billingClient);
    }

}
