package com.sollaza.server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Stand-in for the SDK's user-data server (a game's server, not rebuilt here): a small HTTP server
 * on this machine that answers SUCCESS to an upload whose body is a JSON object, and 400 ERROR to
 * anything else. Its port is the one of uploadUrl in src/main/assets/ascsdk.properties.
 */
public class UserDataServer {
    public static final int PORT = 8765;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String upload = body.hasNext() ? body.next() : "";
            String reply = "SUCCESS";
            int status = 200;
            try {
                new JSONObject(upload);
            } catch (JSONException e) {
                reply = "ERROR";
                status = 400;
            }
            System.out.println("UserDataServer: " + status + " " + reply + " for " + upload);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("UserDataServer: listening on localhost:" + (args.length > 0 ? args[0] : PORT));
    }
}
