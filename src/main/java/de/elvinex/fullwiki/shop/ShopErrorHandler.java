/*
 * Receives the billing response code when a shop step fails.
 */
package de.elvinex.fullwiki.shop;

public interface ShopErrorHandler {

    void onError(int response);

}
