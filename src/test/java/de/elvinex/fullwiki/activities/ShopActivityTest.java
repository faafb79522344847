/*
 * Covers the shop screen under three billing setups. By default, no prices are known and purchases
 * are unavailable; with OwnedPremium, the product is already owned; with the nested SoldPremium
 * shadow, two priced products are reported and a premium purchase completes at once. openShop
 * reaches the shop through the tab screen's shop button, and tapAndReadToast clicks a tile and
 * returns the toast it raised. The purchase test follows the download offer dialog through to a
 * finished offline download.
 */
package de.elvinex.fullwiki.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import contentserver.ContentServer;
import de.elvinex.mathewiki.ContentSetup;
import de.elvinex.mathewiki.MainActivity;
import de.elvinex.mathewiki.OwnedPremium;
import de.elvinex.mathewiki.R;
import de.elvinex.wiki.activities.ActivityLocationFactory;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.items.location.StateItem;
import de.elvinex.wiki.utilities.App;

/** Job 10: the shop, opened from the tab screen's shop button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class ShopActivityTest {

    /** Test-only billing that knows prices and completes a purchase of premium. */
    @Implements(BillingClient.class)
    public static class SoldPremium {

        /**
         * The BillingClient instance being shadowed, needed to reach its private
         * "purchasesUpdatedListener" field.
         */
        @RealObject
        private BillingClient client;

        @Implementation
        protected void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) throws Exception {
            // Answers synchronously with OK and two products parsed from JSON: the one-time
            // "premium" at 4,99 € and the subscription "premium_monthly", whose first pricing
            // phase is 0,99 €. These strings feed the price labels asserted later.
            listener.onProductDetailsResponse(ok(), Arrays.asList(
                    new ProductDetails("{\"productId\":\"premium\",\"type\":\"inapp\",\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"4,99 €\"}}"),
                    new ProductDetails("{\"productId\":\"premium_monthly\",\"type\":\"subs\",\"subscriptionOfferDetails\":"
                            + "[{\"offerIdToken\":\"o\",\"pricingPhases\":[{\"formattedPrice\":\"0,99 €\"}]}]}")));
        }

        @Implementation
        protected BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) throws Exception {
            // Shows no purchase UI. It reads the listener the client was built with and reports
            // one unacknowledged "premium" purchase with token "t" and an empty signature, then
            // returns OK as if the flow had launched.
            PurchasesUpdatedListener listener = ReflectionHelpers.getField(client, "purchasesUpdatedListener");
            listener.onPurchasesUpdated(ok(), Collections.singletonList(new Purchase(
                    "{\"productIds\":[\"premium\"],\"acknowledged\":false,\"purchaseToken\":\"t\"}", "")));
            return ok();
        }

        /**
         * Builds a BillingResult whose response code is OK, shared by both shadowed calls.
         */
        private static BillingResult ok() {
            return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        }
    }

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentSetup.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static ShopActivity openShop() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the tab screen's product query to answer before pressing its shop button, then
        // builds the shop from the intent that the button started.
        ContentSetup.waitFor(() -> main.products != null);
        main.findViewById(R.id.shop_button).performClick();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ContentSetup.waitFor(() -> true);
        return shop;
    }

    private static String tapAndReadToast(ShopActivity shop, int tile) {
        // Clearing the last toast first makes the wait below pass only on this tap's toast;
        // otherwise the second tap in the first test would return the first tap's text at once.
        ShadowToast.reset();
        shop.findViewById(tile).performClick();
        ContentSetup.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void unpaidPurchaseEndsUnboughtWithTheUnavailableToast() {
        ShopActivity shop = openShop();
        // The stand-in knows no prices, so the layout's texts stay.
        assertEquals("Premium freischalten", ((TextView) shop.findViewById(R.id.price_unlimited)).getText().toString());
        String unavailable = shop.getString(R.string.error_playstore);
        // Both the premium tile and the monthly tile must end with error_playstore.
        assertEquals(unavailable, tapAndReadToast(shop, R.id.item_premium));
        assertEquals(unavailable, tapAndReadToast(shop, R.id.item_monthly));
    }

    @Test
    @Config(shadows = OwnedPremium.class)
    public void premiumOwnerIsToldItIsAlreadyOwned() {
        // The tab screen hides its shop button for premium owners, so the shop is opened directly.
        Context app = RuntimeEnvironment.getApplication();
        // The shop gets the same online math state item that the tab screen's button would pass.
        Intent intent = new Intent(app, ShopActivity.class).putExtra(ActivityLocationFactory.EXTRA_STATE_ITEM,
                new StateItem(App.getMathFach(app), LocationState.ONLINE));
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        ContentSetup.waitFor(() -> true);
        // With premium owned, tapping the monthly tile must report error_shop_already.
        assertEquals(shop.getString(R.string.error_shop_already), tapAndReadToast(shop, R.id.item_monthly));
    }

    @Test
    @Config(shadows = SoldPremium.class)
    public void completedPurchaseShowsPricesAndOffersTheOfflineDownload() {
        ShopActivity shop = openShop();
        // The labels combine the reported prices with fixed text, "Einmalig " before and " im
        // Monat" after.
        assertEquals("Einmalig 4,99 €", ((TextView) shop.findViewById(R.id.price_unlimited)).getText().toString());
        assertEquals("0,99 € im Monat", ((TextView) shop.findViewById(R.id.price_monthly)).getText().toString());

        // The click reaches the shadowed launchBillingFlow, whose immediate purchase update must
        // lead to the shop_download offer; accepting it starts the download, checked by its toast
        // and the glossary file.
        shop.findViewById(R.id.item_premium).performClick();
        ContentSetup.waitFor(() -> true);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shop.getString(R.string.shop_download), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContentSetup.waitFor(() -> "Download abgeschlossen".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(new File(shop.getExternalFilesDir("MATH"), "de/glossarliste.xml").isFile());
    }
}
