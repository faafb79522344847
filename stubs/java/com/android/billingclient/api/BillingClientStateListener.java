// Stand-in for the Google Play Billing library: connection callbacks. The stand-in's connection
// always finishes with OK.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();

}
