package io.rong.imlib;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Stand-in for the HTTP servers that the Java code speaks to (navigation, file upload and
 * download, statistics, log upload, push token and delivery reports), none of which can be had
 * here: one server on 127.0.0.1 at a free port, with the routes of each area; the tokens it
 * checks are the ones the NativeObject stand-in issued.
 */
public final class LocalServer {
    private static LocalServer instance;
    private final HttpServer server;

    /** Starts the one server of this process, or returns it. */
    public static synchronized LocalServer start() throws IOException {
        if (instance == null) {
            instance = new LocalServer();
        }
        return instance;
    }

    private LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(NativeClient.threadFactory("LocalServer", true)));
        LocalInfraRoutes.register(this);
        PushServer.addRoutes(this);
        route("/", new FileServer(getAddress()));
        server.start();
    }

    /** The server's address, "http://127.0.0.1:port". */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void route(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
