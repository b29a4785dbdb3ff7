package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the OAuth token endpoints of Google and Microsoft (a sign-in service): a local
 * HTTP server that exchanges a non-empty authorization code or refresh token for a new access
 * token, expires_in and refresh token, and answers an OAuth error otherwise. The access tokens it
 * issued are kept for the Office365 SMTP stand-in.
 */
public final class TokenServer implements AutoCloseable {

    public static final long EXPIRES_IN = 3600;

    private final HttpServer server;
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

    public TokenServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public boolean issued(String accessToken) {
        return accessTokens.contains(accessToken);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String grant = form.getOrDefault("grant_type", "");
        String credential = grant.equals("authorization_code") ? form.get("code")
                : grant.equals("refresh_token") ? form.get("refresh_token") : null;
        int status;
        String json;
        if (credential == null || credential.isEmpty()) {
            status = 400;
            json = "{\"error\":\"invalid_grant\"}";
        } else {
            String token = "access-" + UUID.randomUUID();
            accessTokens.add(token);
            status = 200;
            json = "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":" + EXPIRES_IN
                    + ",\"refresh_token\":\"refresh-" + UUID.randomUUID() + "\"}";
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
