package brasaria.android.pay.gw.chargtype;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import brasaria.tools.android.logs.Logs;

public class Brasaria_SSLClientProxy_ex {
	
	

	public static final String TAG = "pay_https";

	private String Host;
	private boolean isProxy;
	private String proxy;
	private SSLSocket socket;
	private int port;
	/**
	 * Socket read timeout in milliseconds; the default is 30 seconds.
	 */
	private int TimeOut = 30000;
	private String Type = "GET";
	private byte[] postData = null;
	/**
	 * Request headers. init creates the table on first use and keeps it across redirects.
	 */
	private Hashtable<String, String> ht;
	/**
	 * Response headers keyed by upper-cased name, rebuilt for each response.
	 */
	private Hashtable<String, String> htRep;
	private String path;
	
	/**
	 * Takes the second space-separated token of the status line, so "HTTP/1.1 302 Found" gives
	 * 302. With no header lines the result is 404.
	 */
	private int getCode(Vector<String> rl) {
		int ic = 404;
		if (rl != null && rl.size() >= 1) {
			String tmp = rl.elementAt(0);
			String[] ts = tmp.split(" ");
			ic = Integer.parseInt(ts[1]);
		}
		return ic;
	}

	private String getHeader() {
		if (isProxy) {
			setHeader("X-Online-Host", Host);
		}
		// Reading the body until end of stream depends on the server closing the connection, which
		// HTTP/1.0 without keep-alive implies.
		StringBuffer sb = new StringBuffer(Type).append(" ").append(path)
				.append(" HTTP/1.0").append("\r\n");
		// Hashtable does not keep insertion order, so the order of headers on the wire is not
		// fixed.
		Enumeration<String> it = ht.keys(); 
		while (it.hasMoreElements()) {
			String key = it.nextElement();
			String value = ht.get(key);
			sb.append(key).append(": ").append(value).append("\r\n");
		}
		// Content-Length is always sent, with 0 for a GET.
		if (postData != null) {
			sb.append("Content-Length").append(": ").append(postData.length)
					.append("\r\n");
		} else {
			sb.append("Content-Length").append(": ").append(0).append("\r\n");
		}
		// The blank line ends the header block.
		sb.append("\r\n");
		String str = sb.toString();
		Logs.i(TAG, "//////////////////set header start///////////////////");
		Logs.i(TAG, str);
		Logs.i(TAG, "//////////////////set header end///////////////////");
		return str;
	}

	@SuppressLint("DefaultLocale")
	private void init(String url) {
		Logs.i(TAG, "Brasaria_ClientProxy, url == " + url);
		url = url.replaceAll("&amp;", "&");
		if (url.toUpperCase().startsWith("HTTPS://")) {
			url = url.substring(8);
		}
		// With no slash after the host, the whole string becomes Host and the path is empty.
		int end = url.indexOf("/");
		if (end <= 0) {
			end = url.length();
		}
		Host = url.substring(0, end);
		// When a proxy is set, the connection keeps going to the proxy address while the Host
		// header still names the real host.
		if (!isProxy) {
			proxy = Host;
			port = 443;
			if (Host.indexOf(":") > -1) {
				proxy = Host.substring(0, Host.indexOf(":"));
				port = Integer
						.parseInt(Host.substring(Host.indexOf(":") + 1));
			}
		}
		path = url.substring(end);
		if (ht == null)
			ht = new Hashtable<String, String>();
		// The Host header is overwritten on every init, so after a redirect it names the new host.
		ht.put("Host", Host);
	}

	/**
	 * Logs one certificate's version, algorithms, type, serial and issuer. checkClientTrusted
	 * calls it for each certificate in the chain.
	 */
	final void print(X509Certificate cert) {

        int version = cert.getVersion();

        String sigAlgName = cert.getSigAlgName();

        String type = cert.getType();

        PublicKey puk = cert.getPublicKey();

        String algName = puk.getAlgorithm();

        BigInteger serial = cert.getSerialNumber();

        Principal issuer = cert.getIssuerDN();

        String issuerName = issuer.getName();

       Logs.i(TAG, "version=" + version+", sinname="+sigAlgName+", type="+type+", algorname="+algName+", serialnum="+serial+", principalname="+issuerName);

    }
	


	/**
	 * The status line is logged but skipped. Each other line is split at the first ": ", and lines
	 * without that separator are dropped. A repeated header name keeps its last value, and names
	 * are upper-cased, so lookups use forms such as "LOCATION".
	 */
	@SuppressLint("DefaultLocale")
	private void setRepHeader(Vector<String> rl) {
		htRep = new Hashtable<String, String>();
		String tmp = null;
		int ic = 0;
		Logs.i(TAG, "////////////////////setRepHeader is start///////////////");
		tmp = rl.elementAt(0);
		Logs.i(TAG, tmp);
		for (int i = 1; i < rl.size(); i++) {
			tmp = rl.elementAt(i);
			Logs.i(TAG, tmp);
			ic = tmp.indexOf(": ");
			if (ic > -1) {
				String key = tmp.substring(0, ic).toUpperCase();
				String value = tmp.substring(ic + 2);
				htRep.put(key, value);
			}
		}
		Logs.i(TAG, "///////////////////setRepHeader is end//////////////////");
	}

	/**
	 * Also clears any body set earlier by setPostValue.
	 */
	public void SetGet() {
		postData = null;
		Type = "GET";
	}

	public void SetTimeOut(int timeout) {
		TimeOut = timeout;
	}

	@SuppressLint("TrulyRandom")
	public String call() throws IOException, KeyManagementException,
			NoSuchAlgorithmException {
		Vector<String> rl = new Vector<String>();

		ByteArrayOutputStream rst = new ByteArrayOutputStream();
		Logs.i(TAG, "create new socket");

		// TrustAnyTrustManager hands the server certificate check to the platform default trust
		// manager.
		SSLContext sc = SSLContext.getInstance("SSL");  
		sc.init(null, new TrustManager[] { new TrustAnyTrustManager(this) },
				new SecureRandom());  
		SSLSocketFactory factory = sc.getSocketFactory();  
		// The connection goes to proxy:port, which is either the target host or the proxy set by
		// setProxy.
		socket = (SSLSocket) factory.createSocket(proxy,port);
	
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(TimeOut);
		socket.startHandshake();
		// The name verified is the one connected to, so behind a proxy it is the proxy's name.
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(proxy, socket.getSession())) {
			isClose();
			throw new SSLPeerUnverifiedException("Host name does not match certificate: " + proxy);
		}
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		byte[] data = getHeader().getBytes();
		out.write(data, 0, data.length);
		if (postData != null) {
			out.write(postData, 0, postData.length);
		}
		out.flush();
		boolean b = true;
		StringBuffer sb = new StringBuffer();
		// Bytes are read one at a time as chars: CR is dropped and LF ends a line. An empty line
		// ends the headers and triggers parsing. If the stream ends first, the loop stops without
		// parsing.
		while (b) {
			int ic = in.read();
			if (ic > -1) {
				if (ic == '\r') {
				} else if (ic == '\n') {
					if (sb.toString().equals("")) {
						b = false;
						setRepHeader(rl);
					} else {
						rl.addElement(sb.toString());
						sb = new StringBuffer();
					}
				} else {
					sb.append((char) ic);
				}
			} else {
				break;
			}
		}
		String str = null;
		if (getCode(rl) == 301 || getCode(rl) == 302) {
			Logs.i(TAG, "302 moved");
			String tURL = htRep.get("LOCATION");
			if (!tURL.contains("weixin://")) {
				init(tURL);
				str = call();
			} else {
				str = tURL;
			}
		} else {
			int ic = 0;
			byte[] buf = new byte[128];
			// When there is no redirect, the body is read in 128-byte chunks until end of stream.
			while (true) {
				ic = in.read(buf);
				if (ic > -1) {
					rst.write(buf, 0, ic);
				}else {
					break;
				}
			}
		}
		out.close();
		in.close();
		isClose();
		if (rst.size() > 0) {
			str = new String(rst.toByteArray(), "utf-8");
			if (str.contains("\"weixin://")) {
				String tt = str.substring(str.indexOf("weixin://"));
				str = tt.split("\"")[0];
			} else if (str.contains("'weixin://")) {
				String tt = str.substring(str.indexOf("weixin://"));
				str = tt.split("'")[0];
			}
		}
		rst.close();
		// Null when there was no redirect and the body was empty.
		return str;
	}
	
	/**
	 * Errors while closing are only logged.
	 */
	public void isClose(){
		if(socket != null && !socket.isClosed()){
			try {
				socket.close();
			} catch (IOException e) {
				Logs.i(TAG, "Close Socket is error, ex == " + e);
			}
		}
	}

	/**
	 * The table is created by update, so that call must come first.
	 */
	public void setHeader(String key, String value) {
		ht.put(key, value);
	}

	public void setPostValue(byte[] data) {
		postData = data;
		Type = "POST";
	}

	/**
	 * Because init only sets proxy and port when no proxy is set, this call may come before or
	 * after update.
	 */
	public void setProxy(String proxy, int port) {
		this.port = port;
		this.proxy = proxy;
		isProxy = true;
	}

	public void update(String url) {
		init(url);
	}
	

}
