package de.elvinex.fullwiki.shop;

/**
 * Answers which gadgets are unlocked. On its own it only knows the school license; ProductChecker
 * adds the owned purchases by overriding containsSku.
 */
public class ProductCheckerEasy {

    private final String skuWerbung;
    private final String skuOffline;
    private final String skuPremium;
    private final String skuPremiumMonthly;
    private final boolean license;

    /**
     * Nothing owned and no license.
     */
    public ProductCheckerEasy() {
        this(false);
    }

    /**
     * Only the license state is known.
     */
    public ProductCheckerEasy(boolean license) {
        this(null, null, null, null, license);
    }

    public ProductCheckerEasy(String skuWerbung, String skuOffline, String skuPremium, String skuPremiumMonthly, boolean license) {
        this.skuWerbung = skuWerbung;
        this.skuOffline = skuOffline;
        this.skuPremium = skuPremium;
        this.skuPremiumMonthly = skuPremiumMonthly;
        this.license = license;
    }

    /**
     * Premium includes ad-free use.
     */
    public boolean isWerbungOff() {
        return isPremium() || owns(skuWerbung);
    }

    /**
     * Premium includes offline mode.
     */
    public boolean isOfflineModus() {
        return isPremium() || owns(skuOffline);
    }

    /**
     * A school license, the premium product or the monthly premium subscription.
     */
    public boolean isPremium() {
        return license || owns(skuPremium) || owns(skuPremiumMonthly);
    }

    /**
     * Without purchases no sku is owned.
     */
    public boolean containsSku(String sku) {
        return false;
    }

    public boolean hasSchoolLicense() {
        return license;
    }

    /**
     * True when the other checker unlocks the same gadgets: ads off, offline mode and premium.
     */
    public boolean equalGadgets(ProductCheckerEasy other) {
        return other != null
                && isWerbungOff() == other.isWerbungOff()
                && isOfflineModus() == other.isOfflineModus()
                && isPremium() == other.isPremium();
    }

    private boolean owns(String sku) {
        return sku != null && containsSku(sku);
    }

}
