// Stand-in for the Google Mobile Ads SDK: callbacks of an interstitial ad. With the stand-in only
// onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

}
