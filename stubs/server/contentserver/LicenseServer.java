/*
 * Stand-in for the licence server that LicenseUpdater posts to (path /rest/coupon/validate). It reads
 * and ignores the JSON body ({"app", "license_key" or "code"}) and always refuses: 200 with
 * {"valid":false} (no "until", no "code"), so the app clears any stored licence and reports
 * "failed". Everything else is 404 (405 for another method on that path). Only the JDK is used; it
 * binds to the loopback address only.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LicenseServer {

    private static final String VALIDATE_PATH = "/rest/coupon/validate";
    private static final String REFUSAL = "{\"valid\":false}";

    private final HttpServer server;
    private final ExecutorService executor;

    private LicenseServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts the stand-in on the loopback address; port 0 picks a free port. */
    public static LicenseServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "license-server");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", LicenseServer::handle);
        server.setExecutor(executor);
        server.start();
        return new LicenseServer(server, executor);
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

    /** Usage: LicenseServer [port (0 = free)] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        LicenseServer ls = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(ls::stop));
        System.out.println(ls.getBaseUrl());
        System.out.flush();
        new CountDownLatch(1).await();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            in.readAllBytes(); // the request is read and ignored
            if (!VALIDATE_PATH.equals(ex.getRequestURI().getPath())) {
                send(ex, 404, "text/plain; charset=UTF-8", "not found");
            } else if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=UTF-8", "method not allowed");
            } else {
                send(ex, 200, "application/json; charset=UTF-8", REFUSAL);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
