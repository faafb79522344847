package de.elvinex.fullwiki.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows an interstitial ad before a target opens. The target opens through the listener: after the
 * ad is closed, or at once when ads are off or no ad is loaded.
 */
public class InterstitialBuilder {

    private final Context context;
    private final String adUnitId;
    private boolean werbungOff;

    private InterstitialAd interstitialAd;
    private InterstitialListener pendingListener;

    /**
     * With ads on, an interstitial starts loading right away. Without a context or ad id none is
     * loaded.
     */
    public InterstitialBuilder(Context context, String adUnitId, boolean werbungOff) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.werbungOff = werbungOff;
        if (!werbungOff) {
            loadInterstitial();
        }
    }

    public void show(InterstitialListener listener, Activity activity) {
        if (werbungOff || interstitialAd == null || !interstitialAd.isLoaded()
                || activity == null || activity.isFinishing()) {
            listener.onAdClosed();
            return;
        }
        pendingListener = listener;
        interstitialAd.show();
    }

    /**
     * Switching ads off drops the interstitial; switching them on loads one.
     */
    public void setWerbungOff(boolean werbungOff) {
        this.werbungOff = werbungOff;
        if (werbungOff) {
            disconnectInterstitial();
        } else if (interstitialAd == null) {
            loadInterstitial();
        }
    }

    public boolean isWerbungOff() {
        return werbungOff;
    }

    /**
     * Releases the interstitial; a listener waiting for it is not called any more.
     */
    public void disconnectInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        pendingListener = null;
    }

    private void loadInterstitial() {
        if (context == null || adUnitId == null) {
            return;
        }
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                InterstitialListener listener = pendingListener;
                pendingListener = null;
                if (listener != null) {
                    listener.onAdClosed();
                }
                // The next target gets a fresh ad.
                if (interstitialAd != null) {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

}
