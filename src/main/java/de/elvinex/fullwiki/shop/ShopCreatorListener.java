/*
 * Combines the shop connection and error callbacks with a purchase-update callback that also
 * receives the BillingClient in use.
 */
package de.elvinex.fullwiki.shop;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface ShopCreatorListener extends ShopListener, ShopErrorHandler {

    void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list, BillingClient client);

}
