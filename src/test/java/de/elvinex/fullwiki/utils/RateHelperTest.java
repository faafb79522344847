/*
 * Drives RateHelper.isHappyUser through the counters it keeps in the "saved" preferences: the view
 * count, the time of the first view, the help counter and the time of the last premium error. Each
 * call to happy writes the view count and first-view time, then asks a new helper with a
 * ProductCheckerEasy that has or hasn't shopped. The help counter and the error time stay in the
 * shared preferences between calls. Later assertions therefore depend on the steps before them.
 */
package de.elvinex.fullwiki.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.elvinex.fullwiki.shop.ProductCheckerEasy;

@RunWith(RobolectricTestRunner.class)
public class RateHelperTest {

    private static final long DAY = 24L * 3600 * 1000;

    /**
     * The "saved" preferences file that RateHelper reads, opened with mode 0 (private).
     */
    private static SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("saved", 0);
    }

    /**
     * The first view is set back daysSinceFirst days plus one extra minute. A case such as 3 days
     * is then safely past its limit rather than on it.
     */
    private boolean happy(int seen, int daysSinceFirst, boolean shopped) {
        saved().edit().putInt("tracking_seen_count", seen)
                .putLong("tracking_seen_first", System.currentTimeMillis() - daysSinceFirst * DAY - 60_000).commit();
        RateHelper helper = new RateHelper(RuntimeEnvironment.getApplication());
        helper.setProducts(new ProductCheckerEasy(shopped));
        return helper.isHappyUser();
    }

    @Test
    public void happyUserNeedsUseTimeAndShoppingOrHelpOrManyViews() {
        // Read together: 9 views fail even after 30 days. A shopper with 10 views needs 3 days,
        // not 2. A non-shopper with 10 views fails at 7 days but passes with 51 views.
        assertFalse(happy(9, 30, true));
        assertFalse(happy(10, 6, false));
        assertFalse(happy(10, 2, true));
        assertTrue(happy(10, 3, true));
        assertFalse(happy(10, 7, false));
        assertTrue(happy(51, 7, false));

        RateHelper helper = new RateHelper(RuntimeEnvironment.getApplication());
        // The counter lives in the preferences, so the new helper inside happy sees it. Two helps
        // are not enough at 10 views and 7 days, and the third makes the user happy.
        helper.increaseHelpCounter();
        helper.increaseHelpCounter();
        assertFalse(happy(10, 7, false));
        helper.increaseHelpCounter();
        assertTrue(happy(10, 7, false));

        // A premium error in the last two days holds back everyone who has not shopped.
        helper.increasePremiumError();
        // A recent premium error blocks a non-shopper even at 51 views, while a shopper at 3 days
        // still passes.
        assertFalse(happy(51, 7, false));
        assertTrue(happy(10, 3, true));
        // Moving the error time a minute past two days back lifts the block.
        saved().edit().putLong("tracking_error_premium_time", System.currentTimeMillis() - 2 * DAY - 60_000).commit();
        assertTrue(happy(51, 7, false));

        // After a purchase the counters start again.
        helper.resetCounter();
        // Even after the view count is set to 60, the helper says no. So resetCounter also clears
        // state that this line does not write.
        saved().edit().putInt("tracking_seen_count", 60).commit();
        assertFalse(helper.isHappyUser());
    }
}
