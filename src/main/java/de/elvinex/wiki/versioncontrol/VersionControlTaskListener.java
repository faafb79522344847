/*
 * Turns the downloaded version data into one reaction. An installed version code at or above the
 * maximum gets noUpdate, and one below the minimum gets a forced, unclosable dialog. Between the
 * two, the installed version's deadline decides: with no deadline it gets freeUpdate, after the
 * deadline the unclosable dialog, and otherwise a reminder showing the days left. The reminder is
 * suppressed while a "later" answer, stored in the "saved" preferences, is younger than the
 * remember interval. Any exception ends in onError, and subclasses supply noUpdate, freeUpdate and
 * onError.
 */
package de.elvinex.wiki.versioncontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import de.elvinex.wiki.R;
import de.elvinex.wiki.parser.JSON_VersionController;
import de.elvinex.wiki.utilities.App;

import java.util.Date;

/**
 * Standart-Listener für das auswerten der "Version-JSON" (Unterscheidet Fehler / kein Update / dringend Update / Updatevorschlag (optional später))
 * Die onFinish()-Methode wertet den JSON aus und ruft die passende Entscheid-Methode auf.
 */

public abstract class VersionControlTaskListener {

    abstract void noUpdate(Context context);

    abstract void freeUpdate(Context context);

    /**
     * Days a "later" answer keeps the reminder dialog hidden; subclasses may override it.
     */
    int getDaysRememberIntervall() {
        return 3;
    }

    public abstract void onError();

    // Hauptmethode
    void onFinish(JSON_VersionController versionController, final Context context) {

        try {
            int minVersion = versionController.getMinVersion();
            int maxVersion = versionController.getMaxVersion();
            // A failing package lookup throws here and is routed to onError by the catch below.
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            // noupdate ...........................................................................................................................

            if (versionCode >= maxVersion) {
                // Example with min 10 and max 12: installed 12 or higher ends here, 9 is forced,
                // and 10 or 11 go on to the deadline check. The maximum is tested first, so it
                // wins even if min exceeds max.
                noUpdate(context);

                // force update (nicht übergebar).........................................................................................................

            } else if (versionCode < minVersion) {
                forceUpdate(context);

                // kann updaten (übergebar) ............................................................................................................

            } else {

                // Deadline looked up for the installed version code; null means it has none.
                Date dateToCheck = versionController.getDate(versionCode);
                Date nowDate = new Date();

                // kein Datum für diese Version
                if (dateToCheck == null) {
                    freeUpdate(context);
                    return;
                }

                // Datum überschritten
                if (nowDate.after(dateToCheck)) {
                    // Once the deadline has passed, an optional update behaves like a forced one.
                    App.unclosableUpdateDialog(context);
                    return;
                }

                DateCompare dc = new DateCompare();
                long daysToMaxTime = dc.daysBetween(nowDate, dateToCheck);

                System.out.println("Days between: " + nowDate+ " and " + dateToCheck + " is: " + dc.daysBetween(nowDate, dateToCheck));

                // The default of six days ago lets the first reminder show: with interval 3 the
                // window ends three days ago, so now is not before it.
                long lastShowedDialog = getRememberPreference(context).getLong("time_update_dialog", (System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 6)); //<- init with 6 days ago

                // The window ends at the stored time plus this many days; after "later" at time T
                // with interval 3, checks before T+3 days stay silent.
                int intervall = getDaysRememberIntervall();

                // Intervall seit dem letzten "später" noch nicht abgelaufen
                if (nowDate.before(new Date(lastShowedDialog + 1000L * 60 * 60 * 24 * intervall))) {
                } else
                    // Intervall abgelaufen
                    soonUpdate(context, daysToMaxTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parsing, package lookup and dialog errors all end here.
            onError();
        }
    }

    // Navigationsmethoden .......................................................................................................................

    SharedPreferences getRememberPreference(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; this file holds the time_update_dialog timestamp.
        return context.getSharedPreferences("saved", 0);
    }

    void forceUpdate(Context context) {
        App.unclosableUpdateDialog(context);
    }

    void soonUpdate(Context context, long daysToMaxTime) {
        // A final copy lets the anonymous click listeners use the context.
        final Context context_ = context;
        // The "%%" placeholder in the text becomes the number of days left.
        String alertText = context.getResources().getString(R.string.update_oldversion).replace("%%",Long.toString(daysToMaxTime));

        new AlertDialog.Builder(context)
                .setTitle(R.string.update_available)
                .setMessage(alertText)
                .setCancelable(true)
                .setPositiveButton(R.string.option_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.openCurrentApp(context_);
                    }
                })
                .setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the "later" button stores the time; cancelling with back or outside
                        // touch leaves it unchanged, so the reminder can return on the next check.
                        getRememberPreference(context_).edit().putLong("time_update_dialog", System.currentTimeMillis()).apply();
                    }
                })
                .show();
    }
}
