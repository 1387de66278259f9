/*
 * Binds to port 0 on the loopback address so the system picks a free port, which url reads back;
 * one handler serves every path with status 200 and the same bytes. Use it in try-with-resources,
 * since close stops the server with no delay.
 */
package com.dorrara.fullhousecasino;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP server on this machine's loopback: records each request and answers with the given bytes. */
public final class LocalServer implements AutoCloseable {
    /** Each request as "METHOD /path body". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Answers without a Content-Length header. */
    public volatile boolean chunked;
    private final HttpServer server;

    public LocalServer(byte[] answer) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The length argument picks the body framing: -1 sends no body for an empty answer, 0
            // sends it chunked, and otherwise Content-Length is set, for example 3 for a 3-byte
            // answer.
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : chunked ? 0 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
            // Recorded after the response is written, so a client can hold the answer before the
            // request shows up in the list.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
