/*
 * Stand-in for the math subject's content server (the base URL of App.getMathFach, reached through
 * the admin settings path_overwrite / path_math). It serves the files of a small sample subject
 * from a root folder (normally stubs/content):
 *   GET /<file>                    any file under the root (de/gruppenliste.xml, de/themen/..., version.json,
 *                                  amazon/amazon.json, ...), with Content-Type and Last-Modified
 *   GET /math.zip                  a zip built on the fly from the root's "de/" folder, entries "de/..."
 *   GET /<lang>/search.php?search= a real case-insensitive search over the topic titles of the two group
 *                                  lists, the page titles of each topic file and the glossary entry names;
 *                                  one hit a "title%%%file%%%icon" record, records joined by "<br />"
 * Everything else is 404. Only the JDK is used; it binds to the loopback address only.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ContentServer {

    /** The group lists of a language folder, in tab order (as in App.getMathFach). */
    private static final String[] GROUP_LISTS = {"gruppenliste.xml", "oberstufenliste.xml"};
    private static final String GLOSSARY_LIST = "glossarliste.xml";
    private static final String TOPIC_FOLDER = "themen";
    private static final String ZIP_NAME = "math.zip";
    private static final String ZIP_FOLDER = "de";
    private static final String SEARCH_FILE = "search.php";
    /** Title of the record that stands for the glossary list in search answers. */
    private static final String GLOSSARY_TITLE = "Glossar";
    /** Icon of that record: not a cached file, so the app shows its own glossary drawable. */
    private static final String GLOSSARY_ICON = "glossar";

    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private final Path root;
    private final HttpServer server;
    private final ExecutorService executor;

    private ContentServer(Path root, HttpServer server, ExecutorService executor) {
        this.root = root;
        this.server = server;
        this.executor = executor;
    }

    /** Starts serving {@code root} on the loopback address; port 0 picks a free port. */
    public static ContentServer start(Path root, int port) throws IOException {
        Path realRoot = root.toAbsolutePath().normalize();
        if (!Files.isDirectory(realRoot)) {
            throw new IOException("Content root is not a directory: " + realRoot);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        ContentServer cs = new ContentServer(realRoot, server, executor);
        server.createContext("/", cs::handle);
        server.setExecutor(executor);
        server.start();
        return cs;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Usage: ContentServer [port (0 = free)] [root (default stubs/content)] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path root = Paths.get(args.length > 1 ? args[1] : "stubs/content");
        ContentServer cs = start(root, port);
        Runtime.getRuntime().addShutdownHook(new Thread(cs::stop));
        System.out.println(cs.getBaseUrl());
        System.out.flush();
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            boolean head = "HEAD".equals(method);
            if (!head && !"GET".equals(method)) {
                send(ex, 405, "text/plain; charset=UTF-8", bytes("method not allowed"), null, false);
                return;
            }
            String path = ex.getRequestURI().getPath();
            if (path == null || !path.startsWith("/") || path.contains("\\") || path.indexOf('\0') >= 0) {
                notFound(ex, head);
                return;
            }
            String rel = path.substring(1);
            for (String segment : rel.split("/")) {
                if (segment.equals("..") || segment.equals(".")) {
                    notFound(ex, head);
                    return;
                }
            }

            if (rel.equals(ZIP_NAME)) {
                serveZip(ex, head);
            } else if (rel.endsWith("/" + SEARCH_FILE) && rel.indexOf('/') == rel.lastIndexOf('/')) {
                serveSearch(ex, rel.substring(0, rel.indexOf('/')), head);
            } else {
                serveFile(ex, rel, head);
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain; charset=UTF-8", bytes("error: " + e), null, false);
            } catch (IOException ignored) {
                // headers were already sent; nothing more to tell the client
            }
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String rel, boolean head) throws IOException {
        Path file = root.resolve(rel).normalize();
        if (rel.isEmpty() || !file.startsWith(root) || !Files.isRegularFile(file)) {
            notFound(ex, head);
            return;
        }
        byte[] body = Files.readAllBytes(file);
        send(ex, 200, contentType(file.getFileName().toString()), body,
                Files.getLastModifiedTime(file).toInstant(), head);
    }

    private void serveZip(HttpExchange ex, boolean head) throws IOException {
        Path folder = root.resolve(ZIP_FOLDER);
        if (!Files.isDirectory(folder)) {
            notFound(ex, head);
            return;
        }
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(folder)) {
            paths = walk.sorted().collect(Collectors.toList());
        }
        Instant newest = Instant.EPOCH;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buffer, StandardCharsets.UTF_8)) {
            for (Path p : paths) {
                String name = root.relativize(p).toString().replace('\\', '/');
                Instant modified = Files.getLastModifiedTime(p).toInstant();
                if (Files.isDirectory(p)) {
                    ZipEntry entry = new ZipEntry(name + "/");
                    entry.setTime(modified.toEpochMilli());
                    zip.putNextEntry(entry);
                    zip.closeEntry();
                } else if (Files.isRegularFile(p)) {
                    if (modified.isAfter(newest)) newest = modified;
                    ZipEntry entry = new ZipEntry(name);
                    entry.setTime(modified.toEpochMilli());
                    zip.putNextEntry(entry);
                    Files.copy(p, zip);
                    zip.closeEntry();
                }
            }
        }
        send(ex, 200, "application/zip", buffer.toByteArray(), newest, head);
    }

    // ---------------------------------------------------------------- search

    private void serveSearch(HttpExchange ex, String lang, boolean head) throws Exception {
        Path langDir = root.resolve(lang).normalize();
        if (!langDir.startsWith(root) || !Files.isDirectory(langDir)) {
            notFound(ex, head);
            return;
        }
        String term = queryParameter(ex.getRequestURI().getRawQuery(), "search");
        String answer = String.join("<br />", search(langDir, term == null ? "" : term.trim()));
        send(ex, 200, "text/html; charset=UTF-8", bytes(answer), null, head);
    }

    /** Searches the sample content of one language folder; a blank term finds nothing. */
    private static List<String> search(Path langDir, String term) throws Exception {
        List<String> records = new ArrayList<>();
        if (term.isEmpty()) return records;
        String needle = term.toLowerCase(Locale.ROOT);

        for (String list : GROUP_LISTS) {
            Path listFile = langDir.resolve(list);
            if (!Files.isRegularFile(listFile)) continue;
            NodeList themen = parse(listFile).getElementsByTagName("thema");
            for (int i = 0; i < themen.getLength(); i++) {
                Element thema = (Element) themen.item(i);
                String name = text(thema, "name");
                String file = text(thema, "filename");
                if (file.isEmpty()) continue;

                List<String> pageRecords = new ArrayList<>();
                Path topicFile = langDir.resolve(TOPIC_FOLDER).resolve(file).normalize();
                if (topicFile.startsWith(langDir) && Files.isRegularFile(topicFile)) {
                    NodeList seiten = parse(topicFile).getElementsByTagName("seite");
                    for (int j = 0; j < seiten.getLength(); j++) {
                        Element seite = (Element) seiten.item(j);
                        String titel = text(seite, "titel");
                        if (matches(titel, needle)) {
                            pageRecords.add(record(titel, text(seite, "link"), ""));
                        }
                    }
                }
                if (matches(name, needle) || !pageRecords.isEmpty()) {
                    records.add(record(name, file, text(thema, "icon")));
                    records.addAll(pageRecords);
                }
            }
        }

        Path glossary = langDir.resolve(GLOSSARY_LIST);
        if (Files.isRegularFile(glossary)) {
            List<String> entryRecords = new ArrayList<>();
            NodeList entries = parse(glossary).getElementsByTagName("entry");
            for (int i = 0; i < entries.getLength(); i++) {
                Element entry = (Element) entries.item(i);
                String name = text(entry, "name");
                if (matches(name, needle)) {
                    entryRecords.add(record(name, text(entry, "id"), ""));
                }
            }
            if (!entryRecords.isEmpty()) {
                records.add(record(GLOSSARY_TITLE, GLOSSARY_LIST, GLOSSARY_ICON));
                records.addAll(entryRecords);
            }
        }
        return records;
    }

    private static boolean matches(String text, String needle) {
        return text.toLowerCase(Locale.ROOT).contains(needle);
    }

    private static String record(String title, String file, String icon) {
        return title + "%%%" + file + "%%%" + icon;
    }

    private static Document parse(Path file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        try (InputStream in = Files.newInputStream(file)) {
            Document doc = factory.newDocumentBuilder().parse(in);
            doc.getDocumentElement().normalize();
            return doc;
        }
    }

    /** Text of the first descendant {@code tag} of {@code element}, whitespace collapsed; "" if absent. */
    private static String text(Element element, String tag) {
        Node node = element.getElementsByTagName(tag).item(0);
        return node == null ? "" : node.getTextContent().trim().replaceAll("\\s+", " ");
    }

    private static String queryParameter(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (URLDecoder.decode(key, StandardCharsets.UTF_8).equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".xml")) return "text/xml; charset=UTF-8";
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html; charset=UTF-8";
        if (lower.endsWith(".json")) return "application/json; charset=UTF-8";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    private static void notFound(HttpExchange ex, boolean head) throws IOException {
        send(ex, 404, "text/plain; charset=UTF-8", bytes("not found"), null, head);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, Instant lastModified,
                             boolean head) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (lastModified != null) {
            ex.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(lastModified));
        }
        if (head) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
