/*
 * Stand-in for the Lannenex site, which can't be had here. It answers the two calls that the app's
 * Java code makes, GET mobile/menu and POST users/NAME/device_tokens, from the users of users.json
 * beside this file (each user's name, session cookie and menu rows), on this machine only.
 * Run it alone with a port (main), or start it in-process (start, port 0 for a free one).
 */
package com.lannenex.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the two routes on the loopback address from users.json, which is read once from a path
 * relative to the working directory. A request belongs to the first user whose cookie equals one
 * of the semicolon-separated entries in its Cookie header. The token route parses the form body
 * and needs a POST to /users/NAME/device_tokens, signed in as NAME, with a token field; otherwise
 * it answers 404 or 401. On success it stores the token in tokens, replacing that user's earlier
 * one, and echoes user, platform_type and token with 201.
 */
public class SiteStandIn {

    public static final String USERS = "stubs/com/lannenex/site/users.json";

    /** The device token each user last sent, by user name. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    private final JSONObject users;
    private final HttpServer server;

    private SiteStandIn(int port) throws IOException, JSONException {
        users = new JSONObject(new String(Files.readAllBytes(Paths.get(USERS)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/mobile/menu", this::menu);
        server.createContext("/users/", this::deviceTokens);
        server.start();
    }

    public static SiteStandIn start(int port) throws IOException, JSONException {
        return new SiteStandIn(port);
    }

    public static void main(String[] args) throws Exception {
        SiteStandIn site = start(Integer.parseInt(args[0]));
        System.out.println("site: listening on http://localhost:" + site.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The session cookie, name=value, that signing in on the site gives this user. */
    public String cookieOf(String user) throws JSONException {
        return users.getJSONObject(user).getString("cookie");
    }

    public void stop() {
        server.stop(0);
    }

    private String userOf(HttpExchange exchange) throws JSONException {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies == null) {
            return null;
        }
        for (Iterator<String> names = users.keys(); names.hasNext(); ) {
            String name = names.next();
            for (String cookie : cookies.split(";")) {
                if (cookie.trim().equals(cookieOf(name))) {
                    return name;
                }
            }
        }
        return null;
    }

    private void menu(HttpExchange exchange) throws IOException {
        try {
            String user = userOf(exchange);
            if (user == null) {
                answer(exchange, 401, "{\"error\":\"not signed in\"}", "no session, 401");
            } else {
                answer(exchange, 200, users.getJSONObject(user).getJSONArray("menu").toString(),
                        "menu of " + user);
            }
        } catch (JSONException e) {
            answer(exchange, 500, "{\"error\":\"bad users file\"}", e.toString());
        }
    }

    private void deviceTokens(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) {
                form.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
            }
        }
        try {
            String user = userOf(exchange);
            if (!exchange.getRequestMethod().equals("POST") || path.length != 4 || !path[3].equals("device_tokens")) {
                answer(exchange, 404, "{\"error\":\"not found\"}", "not found, 404");
            } else if (user == null || !user.equals(path[2]) || form.get("token") == null) {
                answer(exchange, 401, "{\"error\":\"not signed in as " + path[2] + "\"}", "refused, 401");
            } else {
                tokens.put(user, form.get("token"));
                answer(exchange, 201, new JSONObject().put("user", user).put("platform_type", form.get("platform_type"))
                        .put("token", form.get("token")).toString(), "kept the " + form.get("platform_type") + " token of " + user);
            }
        } catch (JSONException e) {
            answer(exchange, 500, "{\"error\":\"bad users file\"}", e.toString());
        }
    }

    private void answer(HttpExchange exchange, int status, String body, String what) throws IOException {
        System.out.println("site: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": " + what);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
