// Stand-in for the servers the library talks to over HTTP, which can't be had here: its config (metadata)
// server and its results server. It listens on 127.0.0.1 only, answers a GET with the document it holds
// (404 while it holds none), and keeps the body of every POST it is sent, answering 200.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ServerStub implements AutoCloseable {
    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<String> requestedPaths = new CopyOnWriteArrayList<>();
    private volatile String document;

    public ServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address, e.g. http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setDocument(String document) {
        this.document = document;
    }

    /** The bodies of the POSTs received so far, in order. */
    public List<String> received() {
        return received;
    }

    /** The paths of the GETs received so far, in order. */
    public List<String> requestedPaths() {
        return requestedPaths;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if ("POST".equals(exchange.getRequestMethod())) {
                received.add(body);
                reply(exchange, 200, "{}");
                return;
            }
            requestedPaths.add(exchange.getRequestURI().getPath());
            String held = document;
            reply(exchange, held == null ? 404 : 200, held == null ? "" : held);
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
