/*
 * Opens information pages, either in the in-app InformationActivity with a title and content URL
 * as extras, or as the imprint and privacy websites through App.openWebsite.
 */
package de.elvinex.wiki.activities.information;

import android.content.Context;
import android.content.Intent;

import de.elvinex.wiki.utilities.App;

public class InfoSiteCreator {
    /**
     * These fixed addresses are handed unchanged to App.openWebsite.
     */
    public static final String LEGAL_URL = "https://www.wiki-app.example/impressum";
    public static final String PRIVACY_URL = "https://www.wiki-app.example/datenschutz";

    public void openInformationActivity(final Context c, final String urlTitle, final String infoUrl) {
        final Intent intent = new Intent(c, InformationActivity.class);
        intent.putExtra("title", urlTitle);
        intent.putExtra("content", infoUrl);
        c.startActivity(intent);
    }

    public void openImprint(final Context context) {
        App.openWebsite(context, InfoSiteCreator.LEGAL_URL);
    }

    public void openPrivacy(final Context context) {
        App.openWebsite(context, InfoSiteCreator.PRIVACY_URL);
    }
}
