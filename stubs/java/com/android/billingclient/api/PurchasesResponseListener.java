// Stand-in for the Google Play Billing library: answer to a purchase query. The stand-in answers
// OK with no purchases.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);

}
