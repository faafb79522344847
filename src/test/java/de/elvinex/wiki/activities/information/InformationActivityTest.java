/*
 * Checks that InfoSiteCreator starts InformationActivity with a title and a URL, and that the
 * activity shows that title and loads that URL into its WebView.
 */
package de.elvinex.wiki.activities.information;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.elvinex.mathewiki.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class InformationActivityTest {

    @Test
    public void showsTheTitleAndLoadsTheUrl() {
        // A plain activity stands in as the screen that launches the information page.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new InfoSiteCreator().openInformationActivity(from, "Impressum", InfoSiteCreator.LEGAL_URL);
        // The intent that InfoSiteCreator started is taken from the shadow and used to build the
        // activity. The title and URL therefore come only from the extras it set.
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals("Impressum", activity.getTitle().toString());
        assertEquals(InfoSiteCreator.LEGAL_URL, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
