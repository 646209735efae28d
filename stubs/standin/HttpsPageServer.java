/*
 * Stand-in for an outside HTTPS payment site, on this machine: a page holding a weixin:// link, a
 * redirect to it, a redirect straight to a weixin:// link, and a POST echo. Its key store is the
 * one the build makes (target/stub-https.p12, a certificate for localhost). Not part of the app.
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HttpsPageServer extends StandInServer {

    public HttpsPageServer(int port, String keyStore, String password) throws Exception {
        super(HttpsServer.create(new InetSocketAddress("localhost", port), 0));
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/pay", exchange -> send(exchange, 200,
                "<script>var url = \"weixin://wxpay/bizpayurl?pr=" + exchange.getRequestURI().getQuery() + "\";</script>"));
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", "https://localhost:" + port + "/pay?moved");
            send(exchange, 302, "");
        });
        server.createContext("/app", exchange -> {
            exchange.getResponseHeaders().add("Location", "weixin://wxpay/bizpayurl?pr=app");
            send(exchange, 302, "");
        });
        server.createContext("/echo", exchange -> send(exchange, 200,
                exchange.getRequestMethod() + " " + body(exchange)));
    }
}
