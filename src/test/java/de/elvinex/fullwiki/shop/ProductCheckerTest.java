/*
 * Builds ProductChecker objects from single Purchase objects and checks which features each
 * product unlocks: offline mode, premium and no ads. It also checks ProductCheckerEasy, which is
 * built from a boolean, and compares the two kinds with equalGadgets.
 */
package de.elvinex.fullwiki.shop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProductCheckerTest {

    /**
     * Wraps one purchase, given as Billing JSON with an empty signature, in a ProductChecker. In
     * this test, purchaseState 0 is an owned purchase and 4 is a pending one.
     */
    private static ProductChecker owning(String sku, int purchaseState) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Purchase purchase = new Purchase("{\"productIds\":[\"" + sku + "\"],\"purchaseState\":" + purchaseState + ",\"purchaseToken\":\"t\"}", "");
        return new ProductChecker(context, Collections.singletonList(purchase), BillingClient.newBuilder(context).build(), false);
    }

    @Test
    public void purchasedProductsUnlockTheirGadgetsAndPremiumUnlocksAll() throws Exception {
        // The "offline" product unlocks offline mode and nothing else.
        ProductChecker offline = owning("offline", 0);
        assertTrue(offline.isOfflineModus());
        assertFalse(offline.isPremium());
        assertFalse(offline.isWerbungOff());

        // A premium subscription unlocks all three features at once.
        ProductChecker monthly = owning("premium_monthly", 0);
        assertTrue(monthly.isPremium() && monthly.isOfflineModus() && monthly.isWerbungOff());
        // A pending purchase unlocks nothing.
        assertFalse(owning("premium", 4).isPremium());

        // A school license alone unlocks premium; equal gadgets are recognised whatever their source.
        ProductCheckerEasy license = new ProductCheckerEasy(true);
        assertTrue(license.isPremium() && license.isOfflineModus() && license.isWerbungOff());
        // equalGadgets compares the unlocked features, so the licence-based checker equals a
        // checker for the purchased "premium" product.
        assertTrue(license.equalGadgets(owning("premium", 0)));
        // An empty ProductCheckerEasy unlocks nothing, so it differs from a checker that has
        // offline mode.
        assertFalse(new ProductCheckerEasy().equalGadgets(offline));
        assertFalse(new ProductCheckerEasy().isOfflineModus());
    }
}
