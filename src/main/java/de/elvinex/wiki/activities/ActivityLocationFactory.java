/*
 * Builds the intents that move a location, a state item or a glossary entry between activities,
 * and reads those extras back out. Each open method puts a parcelable under one of the shared keys
 * and starts the target activity, and the get methods read the same keys, returning null for a
 * null bundle. The glossary path also hands its item over through the static
 * GlossarEntityActivity.currentGlossarItem rather than the intent, so that field must be set
 * before startActivity, because the new activity reads it in onCreate.
 */
package de.elvinex.wiki.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.elvinex.wiki.items.list.GlossarItem;
import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.location.StateItem;

public class ActivityLocationFactory {
    /**
     * These keys are shared by senders and receivers; GlossarEntityActivity and SeitenActivity
     * read them directly, so changing a value here changes both sides at once.
     */
    public static String EXTRA_STATE_ITEM = "state";
    public static String EXTRA_LOCATION = "location";
    public static String EXTRA_GLOSSARY_ID = "id";
    public static String EXTRA_GLOSSARY_DATA = "data";

    /**
     * The new intent is built only from the activity's class, so none of the old intent's extras
     * are carried over to the restarted screen.
     */
    public static void reloadActivity(final Activity activity) {
        final Intent intent = new Intent(activity, activity.getClass());
        activity.startActivity(intent);
        activity.finish();
    }

    public static void openWithLocation(final Context context, final Class<? extends Activity> activity, final LocationItem location) {
        final Intent intent = new Intent(context, activity);
        intent.putExtra(ActivityLocationFactory.EXTRA_LOCATION, location);
        context.startActivity(intent);
    }

    public static void openWithStateItem(final Context context, final Class<? extends Activity> activity, final StateItem location) {
        final Intent intent = new Intent(context, activity);
        intent.putExtra(ActivityLocationFactory.EXTRA_STATE_ITEM, location);
        context.startActivity(intent);
    }

    public static void openGlossaryEntity(final Context context, final StateItem li, final String glossaryData, final Integer glossaryId, final GlossarItem item) {
        openGlossaryEntity(context, GlossarEntityActivity.class, li, glossaryData, glossaryId, item);
    }

    /**
     * A null id or null data is left out of the intent, so the receiver falls back to its
     * defaults: getInt yields -1 and getString yields null. A null item still overwrites the
     * static field, which clears any entry left from an earlier screen.
     */
    public static void openGlossaryEntity(final Context context, final Class<? extends Activity> activity, final StateItem li, final String glossaryData, final Integer glossaryId, final GlossarItem item) {
        final Intent intent = new Intent(context, activity);
        if (glossaryId != null) {
            intent.putExtra(ActivityLocationFactory.EXTRA_GLOSSARY_ID, glossaryId);
        }
        if (glossaryData != null) {
            intent.putExtra(ActivityLocationFactory.EXTRA_GLOSSARY_DATA, glossaryData);
        }
        intent.putExtra(ActivityLocationFactory.EXTRA_STATE_ITEM, li);
        GlossarEntityActivity.currentGlossarItem = item;
        context.startActivity(intent);
    }

    /**
     * A null bundle gives null instead of throwing, so callers can pass getIntent().getExtras()
     * unchecked.
     */
    public static StateItem getStateItem(final Bundle extras) {
        if (extras == null) {
            return null;
        }
        return extras.getParcelable(ActivityLocationFactory.EXTRA_STATE_ITEM);
    }

    public static LocationItem getLocation(final Bundle extras) {
        if (extras == null) {
            return null;
        }
        return extras.getParcelable(ActivityLocationFactory.EXTRA_LOCATION);
    }
}
