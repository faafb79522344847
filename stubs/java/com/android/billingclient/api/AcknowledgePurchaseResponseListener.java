// Stand-in for the Google Play Billing library: answer to an acknowledgement. The stand-in answers
// OK.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);

}
