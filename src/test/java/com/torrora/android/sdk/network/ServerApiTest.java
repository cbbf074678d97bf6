/*
 * Tests ServerApi.postRequest against a JDK HttpServer on a free loopback port. The handler stores
 * each request body in seenBody and answers with JSON that repeats the request path, so a test can
 * check both the URL built from baseUrls plus the relative path and the form encoding of the
 * parameters. The second test stops the server before calling, to check the failure reply and that
 * HttpUtil.httpGet returns null.
 */
package com.torrora.android.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    private HttpServer server;
    private String seenBody;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; base and the second test read the actual port
        // from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seenBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Repeating the path in the reply lets the test see how postRequest joined the base
            // URL and the relative path.
            byte[] reply = ("{\"result\":true,\"path\":\"" + exchange.getRequestURI().getPath() + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void postRequestReturnsTheServersJson() throws Exception {
        // baseUrls is static and holds a single entry here, so every request goes to this server.
        ServerApi.baseUrls = new String[]{base()};
        Map<String, String> params = new HashMap<>();
        params.put("name", "a b&c");

        JSONObject result = ServerApi.getInstance().postRequest("v1/system/init", params);

        assertEquals(true, result.getBoolean("result"));
        assertEquals("/v1/system/init", result.getString("path"));
        // The value is form-encoded: the space becomes "+" and "&" becomes "%26", so it cannot
        // split into a second parameter.
        assertEquals("name=a+b%26c", seenBody);
    }

    @Test
    public void noServerGivesAFailedResult() throws Exception {
        // The port is read before stopping, so the URL points at a port where nothing listens.
        int port = server.getAddress().getPort();
        server.stop(0);
        ServerApi.baseUrls = new String[]{"http://127.0.0.1:" + port + "/"};

        JSONObject result = ServerApi.getInstance().postRequest("v1/system/init", new HashMap<>());

        assertFalse(result.getBoolean("result"));
        assertEquals("Connection failed, please check your network.", result.getString("error"));
        assertNull(HttpUtil.httpGet("http://127.0.0.1:" + port + "/x"));
    }
}
