/*
 * Resolves links clicked inside wiki pages and opens their targets. A link whose last path segment
 * is an integer opens the glossary entry with that id. Otherwise the link is split into an XML
 * topic file and an optional HTML page, relative to the current Fach path. If the current topic
 * already shows that XML file in a ThemaSeitenActivity, only the page is switched; otherwise a new
 * topic activity is started.
 */
package de.elvinex.wiki.parser.links;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import de.elvinex.wiki.activities.ActivityLocationFactory;
import de.elvinex.wiki.activities.seiten.SeitenFactory;
import de.elvinex.wiki.activities.seiten.ThemaSeitenActivity;
import de.elvinex.wiki.items.list.ThemenItem;
import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.location.StateItem;

public class LinkManager {
    private final StateItem state;
    private final Context context;

    public LinkManager(StateItem state, Context ctx) {
        this.state = state;
        context = ctx;
    }

    /**
     * Returns true once a target was opened, and false if any step threw, including bad link
     * syntax.
     */
    public boolean openLink(String url) {
        try {
            Uri uri = Uri.parse(url);
            String segment = uri.getLastPathSegment();
            // Example: a last segment "42" opens glossary entry 42, while "-" or "4a" fall through
            // to file parsing. A digit string too long for an int passes isInteger, but parseInt
            // then throws, so the method returns false.
            if (isInteger(segment)) {
                openGlossaryentity(Integer.parseInt(segment), state);
                return true;
            }
            Pair<String, String> file = parseLink(url);
            String xml = file.first;
            String html = file.second;
            // Reuses the open activity only when all three conditions hold; html may be null here
            // when the link named just an XML file.
            if (state instanceof LocationItem && xml.equals(((LocationItem) state).currentThemenItem.xmlFile) && context instanceof ThemaSeitenActivity) {
                ((ThemaSeitenActivity) context).setSeite(html);
            } else {
                LocationItem location = createLocation(xml);
                SeitenFactory.openThemaSeiteActivity(context, location, html);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private LocationItem createLocation(String xml) {
        // The new location keeps the current Fach and state and carries only the target XML file
        // name.
        ThemenItem currentThemenItem = new ThemenItem(null, xml, "");
        return new LocationItem(state.currentFach, state.currentState, currentThemenItem);
    }

    protected void openGlossaryentity(Integer glossaryId, StateItem state) {
        ActivityLocationFactory.openGlossaryEntity(context, state, null, glossaryId, null);
    }

    private String getCurrentPath() {
        return state.currentFach.getThemenPath(state.currentState, context);
    }

    /**
     * Tells if a string is an integer
     *
     * @param string Candidate string
     * @return True if given string is an integer
     */
    private boolean isInteger(String string) {
        // Accepts an optional leading minus followed by at least one ASCII digit, without checking
        // the int range.
        if (string == null) return false;

        int length = string.length();

        if (length == 0) return false;

        int i = 0;
        if (string.charAt(0) == '-') {
            if (length == 1) return false;
            i = 1;
        }

        for (; i < length; i++) {
            char c = string.charAt(i);
            if (c < '0' || c > '9') return false;
        }

        return true;
    }

    private Pair<String, String> parseLink(String link) throws LinkSyntaxException {
        // Checks the whole link, so "page.html#topic.xml" passes because it ends with .xml.
        if (link.endsWith(".xml") || link.endsWith(".html")) {
            return parseNew(link, getCurrentPath());
        } else {
            throw new LinkSyntaxException();
        }
    }

    /**
     * Zerlegt den Link in seine Bestandteile
     * @param link Link
     * @param path Pfad
     * @return XML-Datei und HTML-Datei aus dem Link
     */
    private Pair<String, String> parseNew(String link, String path) throws LinkSyntaxException {
        String xmlFile;
        String htmlFile;
        String[] parts = link.split("#");
        if (parts.length == 1 || parts.length == 2) {
            parts[0] = parts[0].replace(path, "").replace("file://","");
        } else {
            throw new LinkSyntaxException("Link muss aus einem oder zwei Teilen bestehen, die durch # getrennt werden.");
        }

        if (parts.length == 1 && parts[0].endsWith("xml")) {
            xmlFile = parts[0];
            htmlFile = null;
        }
        else if (parts[0].endsWith("html") || parts[0].endsWith("htm")) {
            xmlFile = parts[1];
            htmlFile = parts[0];
        }
        else throw new LinkSyntaxException("Bei zwei Teilen muss erster Teil eine HTML-Datei sein.");

        return new Pair<>(xmlFile, htmlFile);
    }
}
