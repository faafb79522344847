/*
 * Shows a glossary entry through the inherited screen and toggles its banner ad according to the
 * shop's ad-free state. On create and on every resume, checkShop either connects to the shop once
 * and caches the returned checker, or reuses the cached one. Either way the answer ends in
 * setAdView on the UI thread, which hides or shows and loads the banner. onDestroy releases the
 * banner, and setAdView then stops touching views.
 */
package de.elvinex.fullwiki.activities;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.elvinex.fullwiki.R;
import de.elvinex.fullwiki.shop.ProductCheckerEasy;
import de.elvinex.fullwiki.shop.ShopChecker;
import de.elvinex.fullwiki.shop.ShopListener;
import de.elvinex.wiki.activities.GlossarEntityActivity;

public class GlossaryEntityActivity extends GlossarEntityActivity {
    private AdView mAdView;
    private ProductCheckerEasy productChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkShop();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkShop();
    }

    /**
     * A true flag hides the banner. A false flag loads an ad only when the banner is currently
     * GONE, so repeated resumes do not request a new ad for a banner that is already showing.
     */
    private void setAdView(boolean werbungOff) {
        // The shop may answer after destroy; the released view is then left alone.
        if (isDestroyed()) return;
        mAdView = findViewById(R.id.adView);
        if (mAdView == null) return;

        if (werbungOff) {
            mAdView.setVisibility(View.GONE);
        } else {
            if (mAdView.getVisibility() == View.GONE) {
                mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }
    }

    /**
     * The first call connects asynchronously and stores the checker for later calls. Later calls
     * answer synchronously from the cached checker.
     */
    public void checkShop() {
        if (productChecker == null) {
            new ShopChecker(this).connect(new ShopListener() {
                @Override
                public void onShopConnected(ProductCheckerEasy productChecker) {
                    GlossaryEntityActivity.this.productChecker = productChecker;
                    // setAdView touches views, so the result is posted to the UI thread.
                    runOnUiThread(() -> setAdView(productChecker.isWerbungOff()));
                }
            });
        } else {
            setAdView(productChecker.isWerbungOff());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled after destroy, and setAdView returns early from then on.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }
}
