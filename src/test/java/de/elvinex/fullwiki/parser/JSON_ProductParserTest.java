package de.elvinex.fullwiki.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import contentserver.ContentServer;
import de.elvinex.fullwiki.parser.items.TabItem;
import de.elvinex.fullwiki.parser.items.banner.BannerItem;
import de.elvinex.fullwiki.parser.items.products.CategoryItem;
import de.elvinex.mathewiki.ContentSetup;
import de.elvinex.wiki.parser.reader.ReaderLoadListener;

@RunWith(RobolectricTestRunner.class)
public class JSON_ProductParserTest {

    /**
     * JUnit creates the temporary folder before each test and deletes it afterwards, so the
     * written products.json never outlives its test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // startServer also sets path_overwrite and path_math in the default preferences, so the
        // app code under test reads its content from this server.
        server = ContentSetup.startServer();
    }

    @After
    public void stopServer() {
        // The server is stopped after every test, so each test gets its own server on a free port.
        server.stop();
    }

    @Test
    public void theSampleGivesOnlyTheGermanTabsWithTheirContent() throws Exception {
        // The sample's "en" object comes first and is skipped.
        List<TabItem> tabs = new JSON_ProductParser(server.getBaseUrl() + "amazon/amazon.json").getTabItems();
        // Only the two tabs of the "de" object come back, even though the sample also holds an
        // "en" object.
        assertEquals(2, tabs.size());
        TabItem books = tabs.get(0);
        assertEquals("Bücher", books.title);
        assertEquals("Zubehör", tabs.get(1).title);

        assertEquals(2, books.categories.size());
        CategoryItem middle = books.categories.get(0);
        assertEquals("Mittelstufe", middle.title);
        assertEquals("Übungsbücher für die Klassen 5 bis 10", middle.description);
        assertEquals(2, middle.products.size());
        assertEquals("Prozente im Alltag", middle.products.get(1).title);
        assertEquals("https://www.wiki-app.example/buecher/prozente", middle.products.get(1).link);
        // A product whose entry gives no image gets a null image, not an empty string.
        assertNull(middle.products.get(1).image);

        BannerItem banner = books.banner.get(0);
        assertEquals("Mathe-Wiki Premium", banner.title);
        assertEquals("https://www.wiki-app.example/premium", banner.link);
        assertEquals("#1E88E5", banner.color);
        assertTrue(banner.whiteText);
        // The sample banner gives its own height, so getHeightOr returns 96 and not the fallback
        // 90.
        assertEquals(96, banner.getHeightOr(90));
        // Banners keep their position from the JSON: 0 on the first tab and 1 on the second.
        assertEquals(Integer.valueOf(0), banner.getPosition());
        assertEquals(Integer.valueOf(1), tabs.get(1).banner.get(0).getPosition());
    }

    @Test
    public void otherKeysInTheGermanObjectAreSkippedAndTheTabsStillRead() throws Exception {
        File json = tmp.newFile("products.json");
        // The "de" object puts an unknown number key before "tabs" and an unknown string key after
        // it, so the parser has to step over both kinds of value.
        Files.write(json.toPath(), "{\"de\": {\"version\": 2, \"tabs\": [{\"title\": \"Bücher\"}], \"note\": \"x\"}}".getBytes("UTF-8"));
        // A file: URI from toURI is passed where the other tests pass an http URL, so the parser
        // reads both.
        List<TabItem> tabs = new JSON_ProductParser(json.toURI().toString()).getTabItems();
        assertEquals(1, tabs.size());
        assertEquals("Bücher", tabs.get(0).title);
    }

    @Test
    public void aMissingProductFileReportsAnError() {
        // The lambda can't assign a local variable, so the listener writes into this holder. It
        // stays null until a callback has run.
        AtomicReference<String> result = new AtomicReference<>();
        new ProductControlTask(server.getBaseUrl() + "amazon/missing.json", new ReaderLoadListener<JSON_ProductParser>() {
            @Override
            public void onLoadComplete(JSON_ProductParser parser) {
                result.set("loaded");
            }

            @Override
            public void onError() {
                result.set("error");
            }
        }).execute();
        // waitFor idles the main looper so that the task's callback is delivered, and it fails
        // after ten seconds. An answer of "loaded" fails the assertion below.
        ContentSetup.waitFor(() -> result.get() != null);
        assertEquals("error", result.get());
    }
}
