// Stand-in for the Google Play Billing library: result of a purchase flow. The stand-in's flow
// always ends with USER_CANCELED and no purchases.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);

}
