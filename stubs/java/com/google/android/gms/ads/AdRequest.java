// Stand-in for the Google Mobile Ads SDK: an ad request. Plain: no request ever loads an ad.
package com.google.android.gms.ads;

public final class AdRequest {

    /**
     * The error an interstitial's listener gets: there is no ad to fill the request.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }

}
