/*
 * Answers whether a SKU is owned by scanning a list of Play Billing purchases, acknowledging
 * purchased ones along the way. The constructor reads four SKU ids from string resources and
 * passes them, with the license flag, to ProductCheckerEasy. containsSku is overridden so that
 * ownership comes from the purchase list. client is kept only to send acknowledgements.
 */
package de.elvinex.fullwiki.shop;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import de.elvinex.fullwiki.R;

import java.util.List;

public class ProductChecker extends ProductCheckerEasy {

    private final List<Purchase> purchases;
    private final BillingClient client;

    public ProductChecker(Context context, List<Purchase> purchases, BillingClient client, boolean validLicense) {
        super(getSkuWerbung(context), getSkuOffline(context), getSkuPremium(context), getSkuPremiumMonthly(context), validLicense);
        this.purchases = purchases;
        this.client = client;
    }

    public static String getSkuWerbung(Context context) {
        return context.getString(R.string.sku_werbung);
    }

    public static String getSkuOffline(Context context) {
        return context.getString(R.string.sku_offline);
    }

    public static String getSkuPremium(Context context) {
        return context.getString(R.string.sku_premium);
    }

    public static String getSkuPremiumMonthly(Context context) {
        return context.getString(R.string.sku_premium_monthly);
    }

    @Override
    public boolean containsSku(String sku) {

        // Every purchase goes through handlePurchase even after a match, so each scan acknowledges
        // every unacknowledged purchased item. Once containsSKU becomes true, it stays true.
        boolean containsSKU = false;
        for (Purchase purchase : purchases) {
            if (handlePurchase(purchase)) {
                for (String purchaseSKU : purchase.getProducts()) {
                    if (containsSKU || purchaseSKU.equals(sku)) containsSKU = true;
                }
            }
        }

        return containsSKU;
    }


    // Acknowledges purchased items if needed; only purchased items count
    private boolean handlePurchase(Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();
        // Pending purchases and any other state return false, so such a purchase never grants its
        // SKUs.
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // Acknowledgement is asynchronous and its result is not used; the purchase already
                // counts as owned before the acknowledgement finishes.
                client.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {}
                });
            }
            return true;
        }
        return false;
    }

}
