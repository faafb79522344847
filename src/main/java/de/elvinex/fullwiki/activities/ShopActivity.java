/*
 * Runs a shop screen that offers two products: a one-time premium purchase and a monthly
 * subscription. onCreate reads the state item from the intent extras, closing at once if it is
 * missing, then connects a ShopCreator. Once connected, the listener stores the product checker
 * and setUpStore asks for details of both product ids. These fill the productDetails map and
 * redraw the two shop tiles on the UI thread. Tapping a tile starts a purchase unless premium is
 * already owned. Purchase updates replace the product checker, and a successful purchase in
 * offline mode offers an offline download; onDestroy disconnects the creator.
 */
package de.elvinex.fullwiki.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import de.elvinex.fullwiki.R;
import de.elvinex.fullwiki.shop.ProductChecker;
import de.elvinex.fullwiki.shop.ProductCheckerEasy;
import de.elvinex.fullwiki.shop.ShopCreator;
import de.elvinex.fullwiki.shop.ShopCreatorListener;
import de.elvinex.fullwiki.shop.ShopDetailsListener;
import de.elvinex.fullwiki.utils.RateHelper;
import de.elvinex.wiki.activities.ActivityLocationFactory;
import de.elvinex.wiki.activities.theme.AppThemeActivity;
import de.elvinex.wiki.download.OfflineDownloader;
import de.elvinex.wiki.items.location.FachItem;
import de.elvinex.wiki.items.location.StateItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopActivity extends AppThemeActivity {

    /**
     * Set only in onCreate after a subject was found, so it stays null when the activity closes
     * early; querySkuDetails and onDestroy check for that.
     */
    private ShopCreator creator;


    /**
     * Keyed by product id and shared by both detail queries, so each tile shows whichever details
     * have already arrived.
     */
    public HashMap<String, ProductDetails> productDetails = new HashMap<>();

    private StateItem subject;
    /**
     * Null until onShopConnected runs; each purchase update that carries a purchase list replaces
     * it with a new ProductChecker.
     */
    private ProductCheckerEasy products;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        subject = ActivityLocationFactory.getStateItem(getIntent().getExtras());
        // Returning here leaves creator null, so onDestroy skips the disconnect.
        if (subject == null) {
            finish();
            return;
        }

        creator = new ShopCreator(this, new ShopCreatorListener() {
            @Override
            public void onShopConnected(ProductCheckerEasy products) {
                ShopActivity.this.products = products;
                // setUpStore ends up changing views, so it is posted to the UI thread.
                runOnUiThread(() -> setUpStore());
            }

            @Override
            public void onError(int errorId) {
                runOnUiThread(() -> Toast.makeText(ShopActivity.this, R.string.error_playstore, Toast.LENGTH_SHORT)
                        .show());
            }

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases, BillingClient billingClient) {
                // Fallback message for any response code not matched below.
                int resId = R.string.shop_error;

                int responseCode = billingResult.getResponseCode();
                if (purchases != null) {
                    // The school license flag is carried over from the previous checker, and is
                    // false if none exists yet.
                    boolean hasSchoolLicense = products != null && products.hasSchoolLicense();
                    products = new ProductChecker(ShopActivity.this, purchases, billingClient, hasSchoolLicense);
                }
                // A successful update resets the rating counter and returns early, so no toast is
                // shown.
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    new RateHelper(ShopActivity.this).resetCounter();
                    if (products.isOfflineModus()) {
                        runOnUiThread(() -> downloadOffline());
                    }
                    return;
                } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    resId = R.string.shop_abort;
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    resId = R.string.error_shop_already_item;
                } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                        || responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    resId = R.string.error_playstore;
                }
                // The lambda needs an effectively final copy of the chosen message id.
                final int errorText = resId;
                runOnUiThread(() -> Toast.makeText(ShopActivity.this, errorText, Toast.LENGTH_LONG).show());
            }
        });
        creator.connect();

    }

    private void setUpStore() {
        List<QueryProductDetailsParams.Product> skuIn = new ArrayList<>();
        skuIn.add(QueryProductDetailsParams.Product.newBuilder()
            .setProductId(ProductChecker.getSkuPremium(this))
            .setProductType(BillingClient.ProductType.INAPP)
            .build());
        List<QueryProductDetailsParams.Product> skuSubs = new ArrayList<>();
        skuSubs.add(QueryProductDetailsParams.Product.newBuilder()
            .setProductId(ProductChecker.getSkuPremiumMonthly(this))
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        );
        // Each successful detail reply calls update, so the tiles can be rebuilt up to twice more,
        // once for the in-app reply and once for the subscription reply.
        querySkuDetails(skuIn, skuSubs, new ShopDetailsListener() {
            @Override
            public void update() {
                runOnUiThread(() -> createShopItems());
            }
        });
        // Builds the tiles at once, with borders and click handlers, before any prices have
        // arrived.
        createShopItems();
    }

    private void querySkuDetails(List<QueryProductDetailsParams.Product> sku_in_app, List<QueryProductDetailsParams.Product> sub_app, final ShopDetailsListener listener) {
        if (creator == null) return;
        // One listener serves both queries; a non-OK result leaves the map and the tiles
        // unchanged.
        ProductDetailsResponseListener responseListener = (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (int i = 0; i < productDetailsList.size(); i++) {
                    ProductDetails details = productDetailsList.get(i);
                    // put overwrites by product id, so a repeated reply replaces the old entry
                    // instead of adding another.
                    productDetails.put(details.getProductId(), details);
                }
                listener.update();
            }
        };
        creator.queryProductDetails(sku_in_app, responseListener);
        creator.queryProductDetails(sub_app, responseListener);
    }

    private void setGadgetLayout(ViewGroup viewGroup, @ColorRes int color_border) {
        // Default corner radius of 10; setCornerRadius takes pixels.
        setGadgetLayout(viewGroup, color_border, 10);
    }

    private void setGadgetLayout(ViewGroup viewGroup, @ColorRes int color_border, int radius) {
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(radius);
        // The light theme gets a white fill, while the dark theme gets a fully transparent fill so
        // only the colored stroke shows.
        if (!isDark()) {
            border.setColor(Color.WHITE);
        } else {
            border.setColor(Color.parseColor("#00FFFFFF"));
        }
        border.setStroke(getResources().getDimensionPixelSize(R.dimen.stroke), ContextCompat.getColor(this, color_border));
        viewGroup.setBackground(border);
    }

    private void setPriceLayout(ViewGroup viewGroup, @ColorRes int color_border, TextView priceView, final String productId) {
        // Uses a larger radius of 40, and this replaces any background set earlier on the same
        // view.
        setGadgetLayout(viewGroup, color_border, 40);
        final ProductDetails productDetail = productDetails.get(productId);
        // Without loaded details the price text is left as it is, but the click listener is still
        // attached.
        if (productDetail != null) {
            // Validate the product details and setup the UI
            if (productDetail.getProductType().equals(BillingClient.ProductType.INAPP) && productDetail.getOneTimePurchaseOfferDetails() != null) {
                String price = productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
                priceView.setText(getString(R.string.shop_price_unlimited, price));
            } else if (productDetail.getProductType().equals(BillingClient.ProductType.SUBS)) {
                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetail.getSubscriptionOfferDetails();
                if (subscriptionOfferDetails != null && !subscriptionOfferDetails.isEmpty()) {
                    // Shows the formatted price of the first pricing phase of the first
                    // subscription offer.
                    String price = subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                    priceView.setText(getString(R.string.shop_price_monthly, price));
                }
            }
        }
        viewGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any exception thrown while starting the purchase is printed, so a tap does not
                // crash the screen.
                try {
                    if (creator != null) {
                        // Owners of premium get a toast instead of a second purchase flow.
                        if (products.isPremium()) {
                            Toast.makeText(ShopActivity.this, R.string.error_shop_already, Toast.LENGTH_SHORT).show();
                        } else {
                            creator.performPurchase(productDetail);
                        }
                    } else {
                        Toast.makeText(ShopActivity.this, R.string.error_playstore, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void downloadOffline() {
        // Skips the dialog when the activity is already closing, since this runs posted from a
        // purchase callback.
        if (isFinishing()) return;
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_offline)
                .setMessage(R.string.shop_download)
                .setCancelable(true)
                .setNegativeButton(R.string.option_cancel, new DialogInterface.OnClickListener() {
                    // Cancel has no action of its own; the dialog simply closes.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.option_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the offline download for the subject's current Fach after a
                        // network check.
                        OfflineDownloader.checkNetworkAndStart(ShopActivity.this, getSubject());
                    }
                })
                .show();
    }

    private FachItem getSubject() {
        // The tiles take their main color from this item.
        return this.subject.currentFach;
    }

    private void createShopItems() {
        // The premium tile's setPriceLayout call below replaces this background with a gold stroke
        // and radius 40.
        setGadgetLayout(findViewById(R.id.item_premium), getSubject().color_main);
        String skuPro = ProductChecker.getSkuPremium(this);
        String skuMonthly = ProductChecker.getSkuPremiumMonthly(this);
        // The monthly tile uses the subject's main color, while the premium tile below uses gold.
        setPriceLayout(findViewById(R.id.item_monthly), getSubject().color_main, findViewById(R.id.price_monthly), skuMonthly);
        setPriceLayout(findViewById(R.id.item_premium), R.color.gold, findViewById(R.id.price_unlimited), skuPro);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar Up arrow closes this screen rather than navigating to a parent.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // creator is null when onCreate returned early because no subject was found.
        if (creator != null) creator.disconnect();
    }

}
