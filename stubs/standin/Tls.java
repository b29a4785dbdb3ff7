package standin;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The TLS setting of this machine's mail servers: GreenMail's own test certificate serves both
 * GreenMail (SMTPS) and the Office365 SMTP stand-in, and trust() makes this JVM trust it, as a
 * phone trusts the real servers' certificates.
 */
public final class Tls {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static SSLContext context;

    public static synchronized SSLContext context() throws Exception {
        if (context == null) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Tls.class.getClassLoader().getResourceAsStream("greenmail.p12")) {
                store.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        }
        return context;
    }

    public static void trust() throws Exception {
        SSLContext.setDefault(context());
    }
}
