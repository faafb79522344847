/*
 * Receives the product checker once the shop state is resolved.
 */
package de.elvinex.fullwiki.shop;

public interface ShopListener {

    void onShopConnected(ProductCheckerEasy productChecker);

}
