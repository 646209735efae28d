/*
 * Trust manager that Brasaria_SSLClientProxy_ex.call gives to its SSLContext. Server chains are
 * checked by the platform default X509 trust manager, which is looked up once at construction.
 * Client chains are only logged through the client's print method.
 */
package brasaria.android.pay.gw.chargtype;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import brasaria.tools.android.logs.Logs;

class TrustAnyTrustManager implements X509TrustManager {
	
	final Brasaria_SSLClientProxy_ex client;

	private final X509TrustManager defaultTrustManager;
	
	TrustAnyTrustManager(Brasaria_SSLClientProxy_ex client ) {
		this.client = client;
		this.defaultTrustManager = findDefaultTrustManager();
	}

	// Looks up the platform's default X509 trust manager for server verification.
	private static X509TrustManager findDefaultTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's default trust store.
			factory.init((KeyStore) null);
			// The first X509TrustManager the factory returns is used.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			Logs.i("pay_https", "default trust manager is error, ex == " + e);
		}
		return null;
	}

	/**
	 * Nothing is thrown here; each certificate is only logged.
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
		Logs.i("pay_https", " checkClientTrusted");
		if (chain != null) {
        	for (int i = 0; i < chain.length; i++) {
        	    client.print(chain[i]);
        	}
        }
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// If the lookup failed, every server chain is rejected, so the handshake in call() fails.
		if (defaultTrustManager == null) {
			throw new CertificateException("No default trust manager available");
		}
		defaultTrustManager.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {

		Logs.i("pay_https", "get acceptedissuer");
		return null;
	}

	

}
