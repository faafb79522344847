/*
 * Decides whether to show a rating prompt from counters and timestamps kept in the private "saved"
 * SharedPreferences. Callers record events with countTracking, increasePremiumError and
 * increaseHelpCounter, and record the user's answer with stopAsking or remindLater. isRating then
 * combines the reminder window and opt-out flag with the usage rules in isHappyUser. setProducts
 * is optional: while it is unset, hasShopped is false and the longer seven-day threshold applies.
 */
package de.elvinex.fullwiki.utils;

import android.content.Context;
import android.content.SharedPreferences;

import de.elvinex.fullwiki.shop.ProductCheckerEasy;

import java.util.Date;

public class RateHelper {

    /**
     * Stays null until setProducts is called, which hasShopped checks before using it.
     */
    private ProductCheckerEasy products;
    private SharedPreferences sp;

    public RateHelper(Context context) {
        sp = context.getSharedPreferences("saved", Context.MODE_PRIVATE);
    }

    public void setProducts(ProductCheckerEasy products) {
        this.products = products;
    }

    /**
     * The first-seen time is written only once, while the view count goes up on every call, so
     * first use and total use are tracked apart.
     */
    public void countTracking() {
        if (!sp.contains("tracking_seen_first")) {
            sp.edit().putLong("tracking_seen_first", System.currentTimeMillis()).apply();
        }

        int seenCount = sp.getInt("tracking_seen_count", 0);
        sp.edit().putInt("tracking_seen_count", seenCount + 1).apply();
    }

    /**
     * Clears only view tracking, so isHappyUser returns false again until ten more views are
     * counted.
     */
    public void resetCounter() {
        sp.edit().remove("tracking_seen_count").remove("tracking_seen_first").apply();
    }

    /**
     * The timestamp stored here makes isHappyUser block non-buyers for two days after the latest
     * error.
     */
    public void increasePremiumError() {
        int errors = sp.getInt("tracking_error_premium", 0);

        sp.edit().putInt("tracking_error_premium", errors + 1).putLong("tracking_error_premium_time", System.currentTimeMillis()).apply();
    }

    public void increaseHelpCounter() {
        int clicks = sp.getInt("tracking_help_clicks", 0);
        sp.edit().putInt("tracking_help_clicks", clicks + 1).apply();
    }

    public void stopAsking() {
        sp.edit().putBoolean("rating_ask", false).apply();
    }

    /**
     * Stores now, so isRatingQuestionAllowed returns false for the next seven days.
     */
    public void remindLater() {
        sp.edit().putLong("time_rating", System.currentTimeMillis()).apply();
    }

    public boolean isRating() {
        return isRatingQuestionAllowed() && isHappyUser();
    }

    public boolean isRatingQuestionAllowed() {
        long time = sp.getLong("time_rating", -1);

        // A missing key gives -1, which puts the end in 1970, so the check passes.
        if (new Date(System.currentTimeMillis()).before(new Date(time + 7L * 24L * 3600L * 1000L))) {
            // No Rating question within Reminder Time
            return false;
        }
        // Defaults to true, so asking is allowed until stopAsking stores false.
        return sp.getBoolean("rating_ask", true);
    }

    public boolean isHappyUser() {
        int seenCount = sp.getInt("tracking_seen_count", 0);

        // Fewer than ten counted views always means not happy, whatever else is stored.
        if (seenCount < 10) {
            return false;
        }

        long seenFirst = sp.getLong("tracking_seen_first", -1);
        long firstThreshold;

        firstThreshold = 7L;

        if (hasShopped()) {
            firstThreshold = 3L;
        }
        // With views counted, the first view must be at least 3 days ago for a buyer or 7 for a
        // non-buyer. Example: a non-buyer with 20 views, first seen 8 days ago, no premium error
        // and 3 help clicks gets true.
        if (seenFirst != -1 && !new Date(System.currentTimeMillis()).before(new Date(seenFirst + firstThreshold * 24L * 3600L * 1000L))) {
            if (hasShopped()) {
                return true;
            }

            // No premium
            long premiumErrorTime = sp.getLong("tracking_error_premium_time", -1);
            if (premiumErrorTime != -1
                    && new Date(System.currentTimeMillis()).before(new Date(premiumErrorTime + 2L * 24L * 3600L * 1000L))) {
                // No rating questions within 2 Days Premium
                return false;
            }

            int helpClicks = sp.getInt("tracking_help_clicks", 0);

            // A non-buyer past the threshold also needs more than 2 help clicks or more than 50
            // views; 2 clicks and 50 views still give false.
            if (helpClicks > 2 || seenCount > 50) {
                return true;
            }
        }
        return false;
    }

    private boolean hasShopped() {
        // Any single one of the three purchase flags counts as having shopped.
        return products != null && (products.isWerbungOff() || products.isOfflineModus() || products.isPremium());
    }
}
