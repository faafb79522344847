package de.elvinex.mathewiki;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

/**
 * Test-only shadow of the billing stand-in: its purchase query answers an owned premium product
 * (premium includes offline mode and no ads). Use with {@code @Config(shadows = OwnedPremium.class)}.
 */
@Implements(BillingClient.class)
public class OwnedPremium {

    @Implementation
    protected void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) throws Exception {
        String sku = RuntimeEnvironment.getApplication().getString(R.string.sku_premium);
        Purchase purchase = new Purchase("{\"productIds\":[\"" + sku + "\"],\"purchaseState\":0,\"acknowledged\":true,\"purchaseToken\":\"test\"}", "");
        listener.onQueryPurchasesResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
    }
}
