package de.elvinex.mathewiki;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * Starts the content server stand-in on a free port and points the app at it through the app's own
 * admin setting; lets the main looper run until background loads have answered.
 */
public final class ContentSetup {

    private ContentSetup() {
    }

    public static ContentServer startServer() throws IOException {
        return startServer(Paths.get("stubs/content"));
    }

    /** Serves the given content folder instead of the sample. */
    public static ContentServer startServer(Path root) throws IOException {
        ContentServer server = ContentServer.start(root, 0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("path_overwrite", true)
                .putString("path_math", server.getBaseUrl())
                .commit();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
