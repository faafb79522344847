package de.elvinex.wiki.versioncontrol;

import android.content.Context;

/**
 * Standard-Listener für den automatischen Aufruf: zeigt keine Meldung, wenn kein Update
 * vorhanden ist oder ein Fehler auftritt.
 */
public class DefaultVersionControlTaskListener extends VersionControlTaskListener {

    /**
     * Stays silent on purpose: in automatic checks, only forced, overdue or recommended updates
     * show a dialog.
     */
    void noUpdate(Context context) {
        //Do nothing
    }

    void freeUpdate(Context context) {
        //Do nothing
    }

    @Override
    public void onError() {
        //Do nothing
    }
}
