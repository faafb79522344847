/*
 * Callback contract: an unlock check by shop id, plus error and after-parsing notifications.
 */
package de.elvinex.wiki.utilities.seiten;

public interface PremiumChecker {

    boolean isUnlocked(String shopId);

    void premiumError();

    void afterParsing();
}
