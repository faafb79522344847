/*
 * Checks the rating banner on the tab screen. happyUser seeds the "saved" preferences with usage
 * counters before MainActivity is built, and the custom banner is then inspected. One test taps
 * the banner, which must open the store listing, hide the banner and stop asking. The other closes
 * the banner through its dialog, once with "later" and once with "never", and checks that a second
 * start keeps the banner hidden.
 */
package de.elvinex.fullwiki.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import contentserver.ContentServer;
import de.elvinex.fullwiki.R;
import de.elvinex.mathewiki.ContentSetup;
import de.elvinex.mathewiki.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class RateBannerTest {

    /**
     * One day in milliseconds, 86,400,000; as a long, the 8 * DAY offset is subtracted from
     * currentTimeMillis in long arithmetic.
     */
    private static final long DAY = 24L * 3600L * 1000L;

    private ContentServer server;
    /**
     * The same "saved" file in which the app's tracking and rating flags are asserted; the tests
     * write and read it directly, outside any activity.
     */
    private final SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("saved", Context.MODE_PRIVATE);

    @Before
    public void startServer() throws Exception {
        server = ContentSetup.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void happyUserTapsTheRateBannerToOpenTheStore() {
        // Three help clicks and ten views are enough for the banner to appear.
        happyUser(3, 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View layout = main.findViewById(R.id.custom_banner);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(main.getString(R.string.rate_title), ((TextView) main.findViewById(R.id.banner_title)).getText().toString());
        assertEquals(main.getString(R.string.rate_text), ((TextView) main.findViewById(R.id.banner_description)).getText().toString());
        ImageView image = main.findViewById(R.id.banner_image);
        assertEquals(R.drawable.ic_rate, shadowOf(image.getDrawable()).getCreatedFromResId());

        ((View) image.getParent()).performClick();
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, layout.getVisibility());
        assertFalse(saved.getBoolean("rating_ask", true));
    }

    @Test
    public void closeOffersLaterOrNeverAndEitherHidesTheBannerOnTheNextStart() {
        // Runs the whole flow once per dialog button; clearing "saved" at the start of each pass
        // keeps the first pass's "time_rating" or "rating_ask" from affecting the second.
        for (int button : new int[]{DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
            saved.edit().clear().commit();
            // Zero help clicks with 51 views also brings the banner up.
            happyUser(0, 51);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.banner_close).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(button).performClick();
            // Runs the work queued on the main looper, so that the dialog's choice has taken
            // effect before the assertions.
            shadowOf(main.getMainLooper()).idle();
            assertEquals(View.GONE, main.findViewById(R.id.custom_banner).getVisibility());
            // Neither "later" nor "never" may open the store.
            assertTrue(shadowOf(main).getNextStartedActivity() == null);
            // "later" remembers the time, "never" stops asking.
            assertEquals(button == DialogInterface.BUTTON_NEUTRAL, saved.contains("time_rating"));
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE, !saved.getBoolean("rating_ask", true));

            // A fresh MainActivity reads the flag just stored, "time_rating" after "later" or
            // "rating_ask" false after "never", and must keep the banner hidden.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(View.GONE, again.findViewById(R.id.custom_banner).getVisibility());
        }
    }

    private void happyUser(int helpClicks, int views) {
        // The first view is set eight days back, now minus 691,200,000 ms. commit writes
        // synchronously, so the activity built next already sees these values.
        saved.edit().putInt("tracking_seen_count", views).putLong("tracking_seen_first", System.currentTimeMillis() - 8 * DAY)
                .putInt("tracking_help_clicks", helpClicks).commit();
    }
}
