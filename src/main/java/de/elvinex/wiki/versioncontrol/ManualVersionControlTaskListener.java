/*
 * Handles user-started update checks: it stops the caller's loading indicator, then runs the
 * shared evaluation, and shows a dialog both when no update exists and when an optional update
 * exists. Its zero remember interval makes the reminder appear on every manual check. Subclasses
 * only supply stopLoading.
 */
package de.elvinex.wiki.versioncontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.elvinex.wiki.R;
import de.elvinex.wiki.parser.JSON_VersionController;
import de.elvinex.wiki.utilities.App;

/**
 * Standart {@link VersionControlTaskListener} bei manueller Aktion
 */

public abstract class ManualVersionControlTaskListener extends VersionControlTaskListener {

    @Override
    void onFinish(JSON_VersionController versionController, Context context) {
        // Stopping first removes the indicator before any dialog the base evaluation opens.
        stopLoading();
        super.onFinish(versionController, context);
    }

    public abstract void stopLoading();

    @Override
    int getDaysRememberIntervall() {
        // With zero days the snooze window ends at the stored "later" time itself, so the reminder
        // dialog is never suppressed here.
        return 0; //Immer Prüfen
    }

    void freeUpdate(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.update_available)
                .setMessage(R.string.update_newversion)
                .setCancelable(true)
                .setPositiveButton(R.string.option_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.openCurrentApp(context);
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .show();
    }

    void noUpdate(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.update_noupdate)
                .setCancelable(true)
                .setPositiveButton(R.string.option_ok, null)
                .show();
    }
}
