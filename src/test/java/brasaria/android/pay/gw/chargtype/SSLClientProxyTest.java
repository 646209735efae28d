/*
 * Exercises Brasaria_SSLClientProxy_ex against a local HTTPS server on port 18443 whose
 * certificate the trust store from the build accepts. call points the client at a URL, adds a
 * header, chooses GET or a POST body and returns what call yields. The tests cover plain GET and
 * POST, a proxied host, redirects, and a hostname the certificate does not name.
 */
package brasaria.android.pay.gw.chargtype;

import static org.junit.Assert.assertEquals;

import com.android.okhttp.internal.tls.OkHostnameVerifier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HttpsPageServer;

@RunWith(RobolectricTestRunner.class)
public class SSLClientProxyTest {
    private HttpsPageServer server;

    @Before
    public void setUp() throws Exception {
        // 平台自己的主机名校验; 信任库 (桩服务器的证书) 由构建在 surefire 中设置
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        // The server is handed the same store path and password that the JVM trusts.
        server = new HttpsPageServer(18443, System.getProperty("javax.net.ssl.trustStore"),
                System.getProperty("javax.net.ssl.trustStorePassword"));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String call(Brasaria_SSLClientProxy_ex client, String url, String post) throws Exception {
        client.update(url);
        client.setHeader("Accept", "*/*");
        // A null body means GET; any other string is sent as the POST body, as its bytes in the
        // platform's default charset.
        if (post == null) {
            client.SetGet();
        } else {
            client.setPostValue(post.getBytes());
        }
        return client.call();
    }

    @Test
    public void getAndPostThroughTheRawSocket() throws Exception {
        assertEquals("weixin://wxpay/bizpayurl?pr=order1", call(new Brasaria_SSLClientProxy_ex(), "https://localhost:18443/pay?order1", null));
        assertEquals("POST a=1&b=2", call(new Brasaria_SSLClientProxy_ex(), "https://localhost:18443/echo", "a=1&b=2"));
        // With a proxy set, the client connects to localhost:18443 while the request names
        // pay.example, and the answer echoes the proxied URL's query.
        Brasaria_SSLClientProxy_ex proxied = new Brasaria_SSLClientProxy_ex();
        proxied.setProxy("localhost", 18443);
        assertEquals("weixin://wxpay/bizpayurl?pr=proxied", call(proxied, "https://pay.example/pay?proxied", null));
    }

    @Test
    public void redirectsAreFollowedOrTheWeixinLocationReturned() throws Exception {
        assertEquals("weixin://wxpay/bizpayurl?pr=moved", call(new Brasaria_SSLClientProxy_ex(), "https://localhost:18443/moved", null));
        // /app redirects to a Location outside http(s), which call returns as is instead of
        // following.
        assertEquals("weixin://wxpay/bizpayurl?pr=app", call(new Brasaria_SSLClientProxy_ex(), "https://localhost:18443/app", null));
    }

    @Test(expected = SSLPeerUnverifiedException.class)
    public void hostNotNamedByTheCertificateIsRefused() throws Exception {
        call(new Brasaria_SSLClientProxy_ex(), "https://127.0.0.1:18443/pay?x", null);
    }
}
