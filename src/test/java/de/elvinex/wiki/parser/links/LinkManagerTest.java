/*
 * Drives LinkManager.openLink from a plain Activity whose current location is the Bruchrechnung
 * topic of the math fach, using links under the fach's online topic path. A link of the form
 * page.html#topic.xml is accepted. It starts ThemaSeitenActivity with the page in the "file" extra
 * and a LocationItem whose topic holds only that xml file. That also happens for a page of the
 * current topic, because this Activity is not a page screen. Links without a topic part, or with
 * two '#', return false and start nothing.
 */
package de.elvinex.wiki.parser.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.elvinex.wiki.activities.seiten.ThemaSeitenActivity;
import de.elvinex.wiki.items.list.ThemenItem;
import de.elvinex.wiki.items.location.FachItem;
import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.utilities.App;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class LinkManagerTest {

    @Test
    public void pageOfAnotherTopicOpensThatTopicAtThePageAndOtherLinksAreRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FachItem fach = App.getMathFach(activity);
        LinkManager links = new LinkManager(new LocationItem(fach, LocationState.ONLINE, new ThemenItem("Bruchrechnung", "bruchrechnung.xml", "")), activity);
        String path = fach.getOnlineThemenPath();

        // The part before '#' is the page and the part after it the topic's xml file. Here it
        // names a topic other than the current one.
        assertTrue(links.openLink(path + "wahrscheinlichkeit_laplace.html#wahrscheinlichkeit.xml"));
        Intent pages = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemaSeitenActivity.class.getName(), pages.getComponent().getClassName());
        assertEquals("wahrscheinlichkeit_laplace.html", pages.getStringExtra("file"));
        LocationItem target = pages.getParcelableExtra("location");
        assertEquals("wahrscheinlichkeit.xml", target.currentThemenItem.xmlFile);
        // The link carries only the topic's xml file, so the topic handed to the page screen has
        // no title.
        assertNull(target.currentThemenItem.titel);

        // The current topic's page, outside its page screen, opens a new page screen too.
        assertTrue(links.openLink(path + "bruch_addieren.html#bruchrechnung.xml"));
        assertEquals("bruch_addieren.html", shadowOf(activity).getNextStartedActivity().getStringExtra("file"));

        // rechner.php has no '#' part naming a topic, and a link with three '#'-separated parts is
        // refused as well.
        assertFalse(links.openLink(path + "rechner.php"));
        assertFalse(links.openLink(path + "a.html#b.xml#c.xml"));
        // getNextStartedActivity consumes each intent as it is read. So null here shows that
        // neither refused link started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
