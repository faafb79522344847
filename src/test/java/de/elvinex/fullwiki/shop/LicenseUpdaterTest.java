package de.elvinex.fullwiki.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentserver.LicenseServer;
import de.elvinex.mathewiki.ContentSetup;

@RunWith(RobolectricTestRunner.class)
public class LicenseUpdaterTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void storedLicenceIsAskedAtMostDailyAndDroppedWhenTheServerRefuses() throws Exception {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda write the answer. A Boolean rather than a boolean
        // lets null mean that no answer has come yet.
        Boolean[] valid = new Boolean[1];
        new LicenseUpdater(RuntimeEnvironment.getApplication()).checkLicense(ok -> valid[0] = ok);
        assertFalse(valid[0]);
        // Without a stored licence, no request time is recorded.
        assertFalse(sp.contains("last_request_time"));

        LicenseServer server = LicenseServer.start(0);
        try {
            long now = System.currentTimeMillis();
            // The validity is in seconds: now / 1000 + 3600 is one hour ahead. The last request
            // lies one minute short of a full day back.
            sp.edit().putBoolean("path_overwrite", true).putString("path_license", server.getBaseUrl())
                    .putString("license_code", "token").putString("license_valid_until", String.valueOf(now / 1000 + 3600))
                    .putLong("last_request_time", now - DAY + 60_000).commit();
            // Asked within the day: the stored licence answers at once, without the server.
            valid[0] = null;
            // This call happens a minute inside the day.
            new LicenseUpdater(RuntimeEnvironment.getApplication()).checkLicense(ok -> valid[0] = ok);
            assertTrue(valid[0]);

            // A day later the server is asked; it refuses, so the licence is gone.
            sp.edit().putLong("last_request_time", now - DAY).commit();
            valid[0] = null;
            new LicenseUpdater(RuntimeEnvironment.getApplication()).checkLicense(ok -> valid[0] = ok);
            // Right after the call there is still no answer, because the server's reply arrives
            // asynchronously.
            assertNull(valid[0]);
            ContentSetup.waitFor(() -> valid[0] != null);
            assertFalse(valid[0]);
            assertFalse(sp.contains("license_code"));
            assertFalse(sp.contains("license_valid_until"));
            // After the refusal, the request time is set to the time of this request, at or after
            // now.
            assertTrue(sp.getLong("last_request_time", 0) >= now);
        } finally {
            server.stop();
        }
    }
}
