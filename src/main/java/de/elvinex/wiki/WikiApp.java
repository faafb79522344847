/*
 * Application base that starts background load tasks and returns each one as a Cancelable handle
 * that callers can use to stop it. Subclasses supply the activity classes for the task pages and
 * the topic list.
 */
package de.elvinex.wiki;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.ProgressBar;

import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.items.location.StateItem;
import de.elvinex.wiki.parser.reader.GlossaryReader;
import de.elvinex.wiki.parser.reader.ParserLoadTask;
import de.elvinex.wiki.parser.reader.ReaderLoadListener;
import de.elvinex.wiki.parser.xml.ParseControl;
import de.elvinex.wiki.parser.xml.XML_ReadGlossar;
import de.elvinex.wiki.utilities.seiten.AufgabenLoadListener;
import de.elvinex.wiki.utilities.seiten.AufgabenLoadTask;
import de.elvinex.wiki.utilities.seiten.Cancelable;
import de.elvinex.wiki.utilities.seiten.UnterthemenLoadListener;
import de.elvinex.wiki.utilities.seiten.UnterthemenLoadTask;

import java.io.File;

public abstract class WikiApp extends Application {

    public Cancelable loadGlossaryContent(ProgressBar loader, ReaderLoadListener<GlossaryReader> readerListener, StateItem stateItem) {
        // The path is the state item's current base path with the subject's glossary list name
        // appended directly, without a separator.
        String glossaryPath = stateItem.getCurrentPath(this) + stateItem.currentFach.getGlossaryList();
        ParseControl<GlossaryReader> parseControl;
        // In the ONLINE state the path goes to ParseControl as a string; in any other state it is
        // wrapped in a File.
        if (stateItem.currentState == LocationState.ONLINE) {
            parseControl = new ParseControl<>(new XML_ReadGlossar(), glossaryPath);
        } else {
            parseControl = new ParseControl<>(new XML_ReadGlossar(), new File(glossaryPath));
        }
        // The progress bar and listener go to the task, which reports the parsed GlossaryReader
        // back to the listener.
        ParserLoadTask<GlossaryReader> glossaryLoadTask = new ParserLoadTask<>(loader, parseControl, readerListener);
        // The task starts before it is returned, so a caller that no longer needs the result must
        // cancel the returned handle.
        glossaryLoadTask.execute();
        return glossaryLoadTask;
    }

    public Cancelable loadAufgaben(Context context, AufgabenLoadListener aufgabenLoadListener) {
        AufgabenLoadTask aufgabenLoadTask = new AufgabenLoadTask(context, aufgabenLoadListener);
        aufgabenLoadTask.execute();
        return aufgabenLoadTask;
    }

    /**
     * Subclasses name the activities to open for task pages and topic lists.
     */
    public abstract Class<? extends Activity> getAufgabenSeitenActivity();
    public abstract Class<? extends Activity> getThemaListActivity();


    /**
     * Works like loadAufgaben: it starts the task at once and returns it as the cancel handle.
     */
    public Cancelable loadUnterthemen(Context context, UnterthemenLoadListener unterthemenLoadListener) {
        UnterthemenLoadTask loadTask = new UnterthemenLoadTask(context, unterthemenLoadListener);
        loadTask.execute();
        return loadTask;
    }

}
