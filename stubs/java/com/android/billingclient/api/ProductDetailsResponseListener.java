// Stand-in for the Google Play Billing library: answer to a product details query. The stand-in
// answers OK with no product details.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);

}
