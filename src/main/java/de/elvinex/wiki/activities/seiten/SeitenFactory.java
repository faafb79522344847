/*
 * Starts the topic-page activities with the bundles they expect. The location always goes under
 * ActivityLocationFactory.EXTRA_LOCATION; an optional first file, a file list or a title go under
 * the package-private keys that SeitenActivity and AufgabeSeitenActivity read back. The target is
 * ThemaSeitenActivity for a topic's own pages, AufgabeSeitenActivity for a given list of files and
 * WebViewActivity for a single page.
 */
package de.elvinex.wiki.activities.seiten;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.elvinex.wiki.WikiApp;
import de.elvinex.wiki.activities.ActivityLocationFactory;
import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.wiki.WikiNodeFileItem;

import java.util.ArrayList;
import java.util.List;

public class SeitenFactory {
    /**
     * These keys are package-private, so only classes in this package can read or write them.
     */
    static String EXTRA_FILELIST = "files";
    static String EXTRA_FIRSTFILE = "file";
    static String EXTRA_FIRSTTITLE = "node_title";
    static String EXTRA_TASKGROUP = "taskgroup";

    public static void openThemaListActivity(final Activity activity, final LocationItem li) {
        // The target class comes from WikiApp.getThemaListActivity, so the application object
        // decides which list screen opens.
        ActivityLocationFactory.openWithLocation(activity, ((WikiApp) activity.getApplication()).getThemaListActivity(), li);
    }

    public static void openThemaSeiteActivity(final Context context, final LocationItem li) {
        SeitenFactory.openThemaSeiteActivity(context, li, null);
    }


    /**
     * open the topic pages activity, optionally starting at the given file
     *
     * @param context
     * @param li
     * @param firstFile
     */
    public static void openThemaSeiteActivity(final Context context, final LocationItem li, final String firstFile) {
        final Intent intent = new Intent(context, ThemaSeitenActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(ActivityLocationFactory.EXTRA_LOCATION, li);
        // A null first file is left out, so getFirstFile returns null and the receiver starts at
        // its default page.
        if (firstFile != null) {
            bundle.putString(SeitenFactory.EXTRA_FIRSTFILE, firstFile);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * open with the given list of files
     *
     * @param context
     * @param li
     * @param files
     */
    public static void openAufgabeSeitenActivity(final Context context, final LocationItem li, final List<WikiNodeFileItem> files) {
        SeitenFactory.openAufgabeSeitenActivity(context, li, files, null);
    }

    public static void openAufgabeSeitenActivity(final Context context, final LocationItem li, final List<WikiNodeFileItem> files, final String firstFile) {
        final Intent intent = new Intent(context, AufgabeSeitenActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(ActivityLocationFactory.EXTRA_LOCATION, li);
        // The list is copied into an ArrayList because putParcelableArrayList accepts only that
        // type; a null files argument throws a NullPointerException here.
        bundle.putParcelableArrayList(SeitenFactory.EXTRA_FILELIST, new ArrayList<>(files));
        if (firstFile != null) {
            bundle.putString(SeitenFactory.EXTRA_FIRSTFILE, firstFile);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * open single file webview eg. tasks
     *
     * @param activity
     * @param li
     * @param seite
     * @param title
     */
    public static void openAufgabeActivity(final Activity activity, final LocationItem li, final String seite, final String title) {
        final Intent intent = new Intent(activity, WebViewActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(ActivityLocationFactory.EXTRA_LOCATION, li);
        // The page and title are stored even when null.
        bundle.putString(SeitenFactory.EXTRA_FIRSTFILE, seite);
        bundle.putString(SeitenFactory.EXTRA_FIRSTTITLE, title);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * A null bundle yields null, the same as a bundle without EXTRA_FIRSTFILE.
     */
    static String getFirstFile(final Bundle extras) {
        if (extras != null) {
            return extras.getString(SeitenFactory.EXTRA_FIRSTFILE);
        } else {
            return null;
        }
    }
}
