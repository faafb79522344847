package de.elvinex.mathewiki;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import contentserver.ContentServer;

/**
 * The start command (see README): runs the app in its host, Robolectric, against the content
 * server stand-in, and prints what the tab screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class Start {

    @Test
    public void run() throws Exception {
        ContentServer server = ContentSetup.startServer();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ContentSetup.waitFor(() -> {
                ListView topics = activity.findViewById(R.id.ober_list);
                return topics != null && topics.getAdapter() != null && topics.getChildCount() > 0;
            });
            System.out.println("=== " + activity.getTitle() + " (content: " + server.getBaseUrl() + ") ===");
            print(activity.getWindow().getDecorView(), "");
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // Skips hidden views and the pager's pages beside the current one.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), view instanceof ListView ? indent + "  " : indent);
            }
        }
    }
}
