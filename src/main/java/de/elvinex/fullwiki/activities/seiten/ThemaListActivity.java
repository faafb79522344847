/*
 * Adds shop-based unlocking and interstitial ads to the base topic list activity. loadChecker
 * connects a ShopChecker asynchronously. Its callback stores the ProductCheckerEasy, sets unlocked
 * when the user is premium or owns the SKU for shopid, updates the ad switch on any existing
 * interstitial builder, and then runs an optional listener on the UI thread. onCreate connects and
 * afterwards creates the InterstitialBuilder; onResume connects again to refresh the state.
 * afterParsing waits for a checker when none exists, and openThemenActivity shows an interstitial
 * before opening a topic whenever a builder exists.
 */
package de.elvinex.fullwiki.activities.seiten;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import de.elvinex.fullwiki.activities.WikiTabActivity;
import de.elvinex.fullwiki.shop.ProductCheckerEasy;
import de.elvinex.fullwiki.shop.ShopChecker;
import de.elvinex.fullwiki.shop.ShopListener;
import de.elvinex.fullwiki.utils.InterstitialBuilder;
import de.elvinex.fullwiki.utils.InterstitialListener;
import de.elvinex.fullwiki.utils.RateHelper;
import de.elvinex.wiki.R;

public class ThemaListActivity extends de.elvinex.wiki.activities.seiten.ThemaListActivity {

    private ProductCheckerEasy productChecker;
    /**
     * Returned by isUnlocked for every category, because the cat argument is ignored.
     */
    private boolean unlocked;

    private InterstitialBuilder interstitialBuilder;

    /**
     * With no checker yet, it connects first and calls afterCheck from the listener on the UI
     * thread. Otherwise the existing checker is re-read, but this branch only ever sets unlocked
     * to true and never back to false.
     */
    @Override
    public void afterParsing() {
        if (productChecker == null) {
            loadChecker((c) -> afterCheck());
        } else {
            if (productChecker.isPremium() || productChecker.containsSku(shopid)) {
                unlocked = true;
            }

            afterCheck();
        }
    }

    @Override
    public boolean isUnlocked(String cat) {
        return unlocked;
    }

    @Override
    public void premiumError() {
        // The premium error is counted through RateHelper before the dialog is shown.
        new RateHelper(this).increasePremiumError();
        new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(R.string.error_aufgaben)
                .setCancelable(true)
                .setNegativeButton(R.string.option_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton(R.string.option_shop, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the shop for this activity's location. Cancel only closes the
                        // dialog.
                        WikiTabActivity.openShop(ThemaListActivity.this, location);
                    }
                }).show();
    }

    private void loadChecker(ShopListener shopListener) {
        ShopChecker shopChecker = new ShopChecker(this);

        // productChecker and unlocked are written inside this callback, so until it fires they
        // keep their previous values.
        shopChecker.connect((c) -> {
            productChecker = c;

            // On the first connection from onCreate the builder does not exist yet, because it is
            // created by the listener that runs after this step.
            if (interstitialBuilder != null) {
                interstitialBuilder.setWerbungOff(productChecker.isWerbungOff());
            }

            // Overwrites unlocked, so unlike afterParsing a refresh here can also turn it back to
            // false.
            unlocked = productChecker.isPremium() || productChecker.containsSku(shopid);

            if (shopListener != null) {
                // make sure shopListener is executed on main thread
                runOnUiThread(() -> shopListener.onShopConnected(c));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The builder is created only after the checker is known, so isWerbungOff reflects the
        // purchases rather than the null-checker default.
        loadChecker((c) -> {
            setInterstitialBuilder();
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes purchases on every resume. With no listener, only the fields and the builder's
        // ad switch are updated.
        loadChecker(null);
    }

    /**
     * Returns true while no checker is loaded.
     */
    private boolean isWerbungOff() {
        return productChecker == null || productChecker.isWerbungOff();
    }

    private void setInterstitialBuilder() {
        this.interstitialBuilder = new InterstitialBuilder(this,
                WikiTabActivity.getThemenInterstitialId(this),
                isWerbungOff());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The builder exists only if the shop connected before the activity was destroyed.
        if (interstitialBuilder != null) {
            interstitialBuilder.disconnectInterstitial();
            interstitialBuilder = null;
        }
    }

    @Override
    protected void openThemenActivity(final String file) {
        // Without a builder (the shop has not connected yet, or the activity was destroyed), the
        // topic opens at once with no ad.
        if (interstitialBuilder == null) {
            super.openThemenActivity(file);
            return;
        }

        interstitialBuilder.show(new InterstitialListener() {
            @Override
            public void onAdClosed() {
                // Opening waits until the ad closes. The qualified super call reaches the base
                // implementation instead of this override, which would show the ad again.
                ThemaListActivity.super.openThemenActivity(file);
            }
        }, this);
    }

}
