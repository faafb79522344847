/*
 * Tab activity that hands the subject item from App.getMathFach to the shared WikiTabActivity
 * base.
 */
package de.elvinex.mathewiki;

import de.elvinex.fullwiki.activities.WikiTabActivity;
import de.elvinex.wiki.items.location.FachItem;
import de.elvinex.wiki.utilities.App;

public class MainActivity extends WikiTabActivity {


    @Override
    protected FachItem getFachItem() {
        return App.getMathFach(this);
    }
}
