/*
 * Works out which products the user owns by combining the license check with a Play Billing
 * connection. connect first waits for LicenseUpdater, then opens billing. On success,
 * queryPurchases delivers a checker to the stored listener and then disconnects. On a setup
 * failure or a disconnect, the listener gets a ProductCheckerEasy built only from the license
 * result. onPurchasesUpdated repeats the license check and reports a ProductChecker over the new
 * purchase list.
 */
package de.elvinex.fullwiki.shop;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public class ShopChecker extends ShopConnector {

    private ShopListener listener;

    public ShopChecker(Context context) {
        super(context);
    }

    public void connect(ShopListener listener) {
        // Stored so that onPurchasesUpdated can later report to the same listener; connect must
        // run first, or that callback reaches only the error handler.
        this.listener = listener;
        new LicenseUpdater(context.get()).checkLicense(successLicense -> {
            ProductCheckerEasy productChecker = new ProductCheckerEasy(successLicense);
            connect(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    int response = billingResult.getResponseCode();
                    if (response == BillingClient.BillingResponseCode.OK) {
                        // Is Connected
                        ShopListener queryListener = checker -> {
                            listener.onShopConnected(checker);
                            disconnect();
                        };
                        queryPurchases(queryListener, successLicense);
                    } else {
                        // Something went wrong
                        if (errorHandler != null) errorHandler.onError(response);
                        // A failed setup still reports to the listener, so the caller still gets a
                        // checker whose ownership comes only from the license.
                        listener.onShopConnected(productChecker);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    listener.onShopConnected(productChecker);
                }

            });
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        new LicenseUpdater(context.get()).checkLicense(validLicense -> {
            int response = billingResult.getResponseCode();
            Context context = this.context.get();
            // If the context has been released, or the response failed, the list is null or no
            // listener is set, only the error handler is told, with the response code.
            if (response == BillingClient.BillingResponseCode.OK && list != null && listener != null && context != null) {
                ProductChecker productChecker = new ProductChecker(context, list, billingClient, validLicense);
                listener.onShopConnected(productChecker);
            } else {
                if (errorHandler != null) errorHandler.onError(response);
            }
        });
    }

}
