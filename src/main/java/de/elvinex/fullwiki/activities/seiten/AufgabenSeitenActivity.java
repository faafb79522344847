/*
 * Decides whether the task tabs after the first are unlocked, using the purchase state reported by
 * a shop connection. loadChecker connects a ShopChecker, keeps the checker it receives, and sets
 * the unlocked flag when that checker reports premium or owns the SKU in shopid. afterParsing runs
 * once the base class has loaded the task data, and it builds the tabs through afterCheck only
 * after the flag is known. onCreate and onResume repeat the check without building tabs, and
 * premiumError offers the shop when a locked tab is tapped.
 */
package de.elvinex.fullwiki.activities.seiten;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import de.elvinex.fullwiki.R;
import de.elvinex.fullwiki.activities.WikiTabActivity;
import de.elvinex.fullwiki.shop.ProductChecker;
import de.elvinex.fullwiki.shop.ProductCheckerEasy;
import de.elvinex.fullwiki.shop.ShopChecker;
import de.elvinex.fullwiki.shop.ShopListener;
import de.elvinex.fullwiki.utils.RateHelper;

public class AufgabenSeitenActivity extends de.elvinex.wiki.activities.seiten.AufgabenSeitenActivity {

    private ProductCheckerEasy productChecker;
    private boolean unlocked;


    private void afterCheck() {

        initializeTabHost();
        if (firstseite != null)
            setSeite(firstseite);

    }

    private void loadChecker(final ShopListener listener){

        ShopChecker sc = new ShopChecker(this);

        sc.connect(new ShopListener() {
            @Override
            public void onShopConnected(ProductCheckerEasy productChecker) {
                // A null answer replaces the stored checker only when none exists yet; for
                // example, a first callback with null gets an empty ProductCheckerEasy, while a
                // later null keeps the checker from an earlier answer.
                if (productChecker == null && AufgabenSeitenActivity.this.productChecker == null)
                    AufgabenSeitenActivity.this.productChecker = new ProductCheckerEasy();
                else if (productChecker != null) {
                    AufgabenSeitenActivity.this.productChecker = productChecker;
                }

                // Recomputed on every connection, so the flag follows the latest answer, including
                // the one triggered by onResume.
                unlocked = (AufgabenSeitenActivity.this.productChecker.isPremium() || AufgabenSeitenActivity.this.productChecker.containsSku(shopid));
                // The caller's listener runs only after the flag is set, so afterCheck builds the
                // tabs with the final lock state.
                if (listener != null)
                    listener.onShopConnected(productChecker);
            }
        });
    }

    @Override
    public void afterParsing() {

        // With no checker yet, tab building waits for the shop callback; otherwise the stored
        // checker answers at once.
        if (productChecker == null) {
            loadChecker(new ShopListener() {
                @Override
                public void onShopConnected(ProductCheckerEasy productChecker) {
                    afterCheck();
                }
            });
        }
        else {
            // This branch can only set the flag to true; it never clears a flag that is already
            // set.
            if (productChecker.isPremium() || productChecker.containsSku(shopid))
                unlocked = true;
            afterCheck();
        }

    }

    @Override
    public boolean isUnlocked(String sku) {
        // The sku argument is ignored, and one flag covers every tab of this activity.
        return unlocked;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadChecker(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadChecker(null);
    }

    @Override
    public void premiumError() {
        // Records the premium error in RateHelper before showing the dialog.
        new RateHelper(this).increasePremiumError();
        new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(R.string.error_aufgaben)
                .setCancelable(true)
                .setNegativeButton(R.string.option_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setPositiveButton(R.string.option_shop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the shop with this activity and its location.
                        WikiTabActivity.openShop(AufgabenSeitenActivity.this, location);
                    }
                })
                .show();
    }
}
