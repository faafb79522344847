/*
 * Declares a single update notification that takes no arguments.
 */
package de.elvinex.fullwiki.shop;

public interface ShopDetailsListener {

    void update();

}
