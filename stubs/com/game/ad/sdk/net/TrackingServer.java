package com.game.ad.sdk.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the ad-tracking server, which cannot be had here: a plain HTTP server on
 * 127.0.0.1 with an ephemeral port. It takes the five report paths of GameRequests, answers
 * {"result":true} and then keeps each report's form fields in arrival order. Point
 * SdkConfig.baseUrl at getBaseUrl().
 */
public class TrackingServer {
    public record Report(String path, Map<String, String> fields) {}

    public final BlockingQueue<Report> reports = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public TrackingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String path : new String[]{"init", "register", "login", "updateRoleInfo", "paySuccess"}) {
            server.createContext("/" + path, this::handle);
        }
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] reply = "{\"result\":true}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
        reports.add(new Report(exchange.getRequestURI().getPath().substring(1), fields));
    }
}
