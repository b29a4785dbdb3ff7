package standin;

import org.subethamail.smtp.AuthenticationHandler;
import org.subethamail.smtp.AuthenticationHandlerFactory;
import org.subethamail.smtp.RejectException;
import org.subethamail.smtp.server.SMTPServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Stand-in for Office365's SMTP server: STARTTLS required, then AUTH XOAUTH2, which accepts only
 * the access tokens that the token stand-in issued. Received messages are kept whole.
 */
public final class Office365Smtp implements AutoCloseable {

    private final SMTPServer server;
    private final List<byte[]> messages = Collections.synchronizedList(new ArrayList<>());

    public Office365Smtp(TokenServer tokens) throws Exception {
        AuthenticationHandlerFactory xoauth2 = new AuthenticationHandlerFactory() {
            @Override
            public List<String> getAuthenticationMechanisms() {
                return List.of("XOAUTH2");
            }

            @Override
            public AuthenticationHandler create() {
                return new AuthenticationHandler() {
                    private String user;

                    @Override
                    public Optional<String> auth(String clientInput, org.subethamail.smtp.MessageContext ctx)
                            throws RejectException {
                        String[] parts = clientInput.trim().split(" ");
                        String response = new String(Base64.getDecoder().decode(parts[parts.length - 1]),
                                StandardCharsets.UTF_8);
                        String token = null;
                        for (String field : response.split("\u0001")) {
                            if (field.startsWith("user=")) {
                                user = field.substring(5);
                            } else if (field.startsWith("auth=Bearer ")) {
                                token = field.substring(12);
                            }
                        }
                        if (token == null || !tokens.issued(token)) {
                            throw new RejectException(535, "5.7.3 Authentication unsuccessful");
                        }
                        return Optional.empty();
                    }

                    @Override
                    public Object getIdentity() {
                        return user;
                    }
                };
            }
        };
        server = SMTPServer.port(0)
                .bindAddress(java.net.InetAddress.getLoopbackAddress())
                .enableTLS()
                .requireTLS()
                .requireAuth()
                .startTlsSocketFactory(Tls.context())
                .authenticationHandlerFactory(xoauth2)
                .messageHandler((context, from, to, data) -> messages.add(data))
                .build();
        server.start();
    }

    public int port() {
        return server.getPortAllocated();
    }

    public List<String> messages() {
        List<String> texts = new ArrayList<>();
        synchronized (messages) {
            for (byte[] m : messages) {
                texts.add(new String(m, StandardCharsets.US_ASCII));
            }
        }
        return texts;
    }

    @Override
    public void close() {
        server.stop();
    }
}
