/*
 * Serves three fixed paths from an HTTP server on the loopback address and checks that
 * serviceJsoup.getContent returns the body of a good reply as text, and a separate token for a
 * missing path, an empty reply and a server error.
 */
package com.tormeno.polisistanzeonline;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.tormeno.polisistanzeonline.service.serviceJsoup;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** getContent against a small server on this machine. */
public class ServiceJsoupTest {

    @Test
    public void bodyComesBackAsTextAndFailuresAsTokens() throws Exception {
        // Port 0 lets the system pick a free port, so no fixed port can clash; the chosen port is
        // read back into base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String config = "[{\"c_banner\":1,\"c_interstitial\":0,\"c_after\":4}]";
        server.createContext("/config", exchange -> {
            byte[] body = config.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/empty", exchange -> {
            // Length -1 sends headers with no body, the case reported as noResponse.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/broken", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals(config, serviceJsoup.getContent(null, base + "/config", "app"));
            // No context matches /missing, so the server itself answers 404.
            assertEquals("notFound", serviceJsoup.getContent(null, base + "/missing", "app"));
            assertEquals("noResponse", serviceJsoup.getContent(null, base + "/empty", "app"));
            assertEquals("IOException", serviceJsoup.getContent(null, base + "/broken", "app"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails; 0 means no wait for
            // open exchanges.
            server.stop(0);
        }
    }
}
