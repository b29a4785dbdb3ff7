/*
 * Receives Gmail send requests in place of Google's server: the constructor starts the HTTPS
 * server and the CONNECT relay, then points the JVM's proxy selector, hostname verifier and socket
 * factory at them, and handle() keeps each accepted message for messages() to copy out.
 */
package standin;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * Stand-in for Gmail's API server: an HTTPS server on this machine that serves
 * POST /gmail/v1/users/{userId}/messages/send for the access tokens that the token stand-in
 * issued (401 otherwise), keeps the MIME message of its "raw" field and answers its id. Google's
 * client names the API's host itself, so the JVM's proxy setting sends that host through a
 * CONNECT relay here, and its certificate (Tls) is trusted for that host alone.
 */
public final class GmailApi implements AutoCloseable {

    private static final String HOST = "gmail.googleapis.com";

    private final TokenServer tokens;
    private final HttpsServer server;
    private final ServerSocket relay;
    private final ProxySelector previousSelector = ProxySelector.getDefault();
    private final HostnameVerifier previousVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public GmailApi(TokenServer tokens) throws Exception {
        this.tokens = tokens;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(Tls.context()));
        server.createContext("/gmail/v1/users/", this::handle);
        server.start();

        relay = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::relay, "gmail-relay");
        accept.setDaemon(true);
        accept.start();

        Proxy proxy = new Proxy(Proxy.Type.HTTP, relay.getLocalSocketAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(HOST.equals(uri.getHost()) ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        HttpsURLConnection.setDefaultHostnameVerifier(
                (host, session) -> HOST.equals(host) || previousVerifier.verify(host, session));
        HttpsURLConnection.setDefaultSSLSocketFactory(Tls.context().getSocketFactory());
    }

    /** The MIME messages received, in order. */
    public List<String> messages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Only the JSON form of send is served here; Gmail's media upload under /upload/gmail/v1
        // falls outside this server's context, so it gets the HTTP server's own 404 instead.
        if (!"POST".equals(exchange.getRequestMethod()) || !path.matches("/gmail/v1/users/[^/]+/messages/send")) {
            respond(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}");
        } else if (auth == null || !auth.startsWith("Bearer ") || !tokens.issued(auth.substring(7))) {
            respond(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\","
                    + "\"status\":\"UNAUTHENTICATED\"}}");
        } else {
            InputStream body = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(body);
            }
            String raw = JsonParser.parseString(new String(body.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("raw").getAsString();
            // "raw" is Base64 of the message, in either alphabet
            byte[] mime = Base64.getDecoder().decode(raw.replace('-', '+').replace('_', '/'));
            messages.add(new String(mime, StandardCharsets.US_ASCII));
            String id = Long.toHexString(UUID.randomUUID().getMostSignificantBits());
            respond(exchange, 200, "{\"id\":\"" + id + "\",\"threadId\":\"" + id + "\",\"labelIds\":[\"SENT\"]}");
        }
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The HTTP proxy's CONNECT: answers it, then pipes the tunnel to the HTTPS server. */
    private void relay() {
        while (!relay.isClosed()) {
            try {
                Socket client = relay.accept();
                InputStream in = client.getInputStream();
                int last = 0;
                for (int c; (c = in.read()) != -1; ) {
                    last = (last << 8) | c;
                    if (last == 0x0d0a0d0a) {
                        break;
                    }
                }
                client.getOutputStream().write(
                        "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket target = new Socket("127.0.0.1", server.getAddress().getPort());
                pipe(client, target);
                pipe(target, client);
            } catch (IOException e) {
                // the relay was closed, or one tunnel failed: the client sees its connection end
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        Thread thread = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException e) {
                // the other side ended the tunnel
            } finally {
                try {
                    to.close();
                    from.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }, "gmail-relay-pipe");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() {
        ProxySelector.setDefault(previousSelector);
        HttpsURLConnection.setDefaultHostnameVerifier(previousVerifier);
        server.stop(0);
        try {
            relay.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
