/*
 * Sends one HTTP or HTTPS request at a time on a background thread and passes the result to the
 * owning XPlayer. A caller may set the method with setMethodIndex and then calls sendRequest.
 * sendRequest waits until the previous request is no longer busy, builds the URL (or the body for
 * POST and PUT), starts a 60-second TimeoutTimer and launches a worker thread running run. run
 * opens the connection, optionally through the carrier proxy, and adds a fixed set of device,
 * account and cache headers. It then sends any body and reports either the decoded response
 * through onResponse or a status through onHttpError. The busy flag, failed flag, response string
 * and stream fields are shared by the calling thread and the worker, and closeConnection resets
 * them.
 */
package com.solsatra.android2d.iap.utils;

import android.os.Build;
import android.text.TextUtils;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.Links;
import com.tencent.tmgp.gameloft.android.ANMP.GloftANCN.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

public final class HTTP implements Runnable {
   /**
    * Receives the callbacks onResponse, onHttpError and checkInAppHash, and supplies
    * lastRequestTime and nonces.
    */
   private XPlayer player = null;
   /**
    * Set only by sendRequest for POST and PUT; run fails a POST or PUT whose body is null.
    */
   private String requestBody;
   /**
    * Created fresh for each request in sendRequest and cancelled by run on each of its exit paths.
    */
   private TimeoutTimer timeoutTimer = null;
   private String url;
   /**
    * Index into methodNames: 0 is GET (the default), 1 is POST and 2 is PUT. Any other value is
    * handled like GET when the URL is built, but run then hits an out-of-range index, and its
    * generic catch turns that into failed = true.
    */
   private int methodIndex = 0;
   /**
    * When empty, no accept-encoding header is sent and the body is read as plain text. Any other
    * value is sent as that header, and the body goes through GZip.Decompress.
    */
   private String acceptEncoding = "";
   public static final String[] methodNames = new String[]{"GET", "POST", "PUT"};
   /**
    * Chunk size for the response read loop; a 40-byte body takes reads of 16, 16 and 8 bytes, plus
    * one final read that returns -1.
    */
   private final int bufferSize = 16;
   private Thread worker = null;
   private HttpURLConnection connection = null;
   private HttpURLConnection httpConnection = null;
   private HttpsURLConnection httpsConnection = null;
   private InputStream inputStream = null;
   private OutputStream outputStream = null;
   /**
    * True from sendRequest until the request finishes, fails or is closed; sendRequest polls it to
    * keep requests one at a time.
    */
   boolean busy = false;
   /**
    * Set when the request fails: a status other than 200 or 201, a caught exception, or a POST or
    * PUT without a body.
    */
   public boolean failed = false;
   /**
    * When true, the POST or PUT body is sent as "b=" followed by the request body.
    */
   private boolean wrapBody;
   /**
    * Last successful response body, decoded according to acceptEncoding; it keeps the earlier
    * value when a later request fails.
    */
   public String response;

   public HTTP(XPlayer player, boolean wrapBody, String acceptEncoding) {
      this.player = player;
      this.wrapBody = wrapBody;
      this.acceptEncoding = acceptEncoding;
   }

   /**
    * Matches "https" at any position in the URL; the result selects the HttpsURLConnection branch
    * of run.
    */
   private boolean isHttps() {
      return this.url.indexOf("https") != -1;
   }

   /**
    * Called on every exit path of run to cancel the timer started for that request.
    */
   private void cancelTimeout() {
      this.timeoutTimer.cancel();
   }

   /**
    * Must be set before sendRequest, which reads it to choose between a query string and a body;
    * run reads it again on the worker thread.
    */
   public void setMethodIndex(int methodIndex) {
      this.methodIndex = methodIndex;
   }

   /**
    * Blocks the caller until any earlier request ends, then fills url and requestBody and starts
    * the worker. For GET, params are joined to the URL with "?" or "&": base "p?a=1" with params
    * "b=2" gives "p?a=1&b=2", and base "p" gives "p?b=2". For POST and PUT, the URL is used as
    * given and params become the body.
    */
   public void sendRequest(String baseUrl, String params) {
      // Wait for the previous request; a request stuck for over a minute is closed
      while(this.busy) {
         try {
            if(System.currentTimeMillis() - this.player.lastRequestTime > 60000L) {
               this.closeConnection();
            }

            // wait needs this object's monitor. Since nothing in this class calls notify, it acts
            // only as a 50 ms pause.
            synchronized(this) {
               this.wait(50L);
            }
         } catch (Exception ignored) {
         }
      }

      // Set here, before the worker starts, so another sendRequest call waits in the loop above.
      this.busy = true;
      if(this.methodIndex != 1 && this.methodIndex != 2) {
         if(baseUrl.indexOf("?") != -1) {
            this.url = baseUrl + "&" + params;
         } else {
            this.url = baseUrl + "?" + params;
         }
      } else {
         this.url = baseUrl;
         this.requestBody = params;
      }

      // Adds a format flag when XPlayer.responseFormat is one of three spellings of TextHtml or of
      // TextPlain; any other value adds nothing.
      if(!XPlayer.responseFormat.equals("TextHtml") && !XPlayer.responseFormat.equals("texthtml") && !XPlayer.responseFormat.equals("TEXTHTML")) {
         if(XPlayer.responseFormat.equals("TextPlain") || XPlayer.responseFormat.equals("textplain") || XPlayer.responseFormat.equals("TEXTPLAIN")) {
            this.url = this.url + "&textplain=1";
         }
      } else {
         this.url = this.url + "&texthtml=1";
      }

      // Waits for the previous worker thread to return, which matters when busy was cleared before
      // that thread had finished.
      if(this.worker != null) {
         try {
            this.worker.join();
         } catch (Exception ignored) {
         }
      }

      // Each request gets a new timer, given this object and a 60000 ms limit.
      this.timeoutTimer = new TimeoutTimer();
      this.timeoutTimer.start(60000L, this);
      // Reset here as well as in run, so a caller that checks failed right after sendRequest does
      // not see the previous request's outcome.
      this.failed = false;
      this.worker = new Thread(this);
      this.worker.start();
   }

   /**
    * Callers poll this for completion; busy is false after both success and failure, so failed
    * tells the two apart.
    */
   public boolean isBusy() {
      return this.busy;
   }

   /**
    * Closes the current streams and connection, each in its own try so one failure does not skip
    * the rest, then clears the references and busy. sendRequest also calls it for a request idle
    * for over a minute, so it can run on the caller thread while the worker is still active.
    */
   public void closeConnection() {
      if(this.connection != null) {
         try {
            synchronized(this.connection) {
               this.inputStream.close();
            }
         } catch (Exception ignored) {
         }

         try {
            synchronized(this.connection) {
               this.connection.disconnect();
            }
         } catch (Exception ignored) {
         }

         // Only POST and PUT open an output stream, so only then is it closed and cleared.
         if(this.methodIndex == 1 || this.methodIndex == 2) {
            try {
               synchronized(this.outputStream) {
                  this.outputStream.close();
               }
            } catch (Exception ignored) {
            }

            this.outputStream = null;
         }
      }

      this.inputStream = null;
      this.connection = null;
      this.worker = null;
      System.gc();
      // Cleared last, after the references, because sendRequest's wait loop exits as soon as busy
      // turns false.
      this.busy = false;
   }

   @Override
   public void run() {
      // HTTP branch; the HTTPS branch below repeats the same steps with HttpsURLConnection and a
      // few extra headers.
      if(!this.isHttps()) {
         // Goes ahead for GET, or for POST or PUT with a body; a POST or PUT with a null body
         // falls to the else and fails without any network call.
         if(this.methodIndex != 1 && this.methodIndex != 2 || this.requestBody != null) {
            try {
               this.failed = false;
               CarrierProxy carrier = XPlayer.getCarrier();
               // Turns off connection reuse for the whole process, in line with the Connection:
               // close header set below.
               System.setProperty("http.keepAlive", "false");
               URL requestUrl = new URL(this.url);
               // Traffic goes through the carrier's HTTP proxy only when the carrier setting is
               // enabled and the device is on 3G; otherwise it connects directly.
               if(carrier.isEnabled() && SUtils.isUsing3G()) {
                  InetAddress proxyHost = InetAddress.getByName(carrier.getHost());
                  InetSocketAddress proxyAddress = new InetSocketAddress(proxyHost, carrier.getPort());
                  this.httpConnection = (HttpURLConnection)requestUrl.openConnection(new Proxy(Proxy.Type.HTTP, proxyAddress));
               } else {
                  this.httpConnection = (HttpURLConnection)requestUrl.openConnection();
               }

               // Throws for an index outside 0..2; the generic catch below turns that into failed.
               this.httpConnection.setRequestMethod(methodNames[this.methodIndex]);
               this.httpConnection.setDoInput(true);
               if(this.methodIndex == 1 || this.methodIndex == 2) {
                  this.httpConnection.setDoOutput(true);
               }

               // Every request property must be set before getOutputStream or the first header
               // read below, because HttpURLConnection refuses new properties once it has
               // connected.
               this.httpConnection.setRequestProperty("Connection", "close");
               // The user-agent header carries IAPLib.gameName when that is set and non-empty, and
               // Device.getUserAgent() otherwise.
               if(IAPLib.gameName != null && !IAPLib.gameName.equals("")) {
                  this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerUserAgent), IAPLib.gameName);
               } else {
                  String headerName = SUtils.getStringRS(R.string.k_headerUserAgent);
                  this.httpConnection.setRequestProperty(headerName, Device.getUserAgent());
               }

               this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerBuildModel), Build.MODEL);
               String subnoHeader = SUtils.getStringRS(R.string.k_headerSubno);
               this.httpConnection.setRequestProperty(subnoHeader, Device.getLineNumber());
               // Get_HDIDFV_Update picks which identifiers are sent: 0 sends only the k_headerIMEI
               // header, 2 sends only k_headerHDIDFV, and any other value sends both.
               if(IAPLib.Get_HDIDFV_Update() != 2) {
                  this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerIMEI), XPlayer.getDevice().getImei());
               }

               if(IAPLib.Get_HDIDFV_Update() != 0) {
                  this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerHDIDFV), XPlayer.getDevice().getHdidfv());
               }

               // These line-number and serial-key headers are added only on Wi-Fi, while the
               // k_headerSubno header above is sent on every network.
               if(SUtils.isUsingWIFI()) {
                  if(SUtils.GetSerialKey() != null) {
                     this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerD), SUtils.GetSerialKey());
                  }

                  String lineIdHeader = SUtils.getStringRS(R.string.k_headerLineID);
                  this.httpConnection.setRequestProperty(lineIdHeader, Device.getLineNumber());
                  String msisdnHeader = SUtils.getStringRS(R.string.k_headerMSISDN);
                  this.httpConnection.setRequestProperty(msisdnHeader, Device.getLineNumber());
               }

               // An empty credential, or the text "null:null" in any letter case, is sent as an
               // empty header value.
               String credential = Links.IAP_GetUserCredential();
               if(TextUtils.isEmpty(credential) || credential.equalsIgnoreCase("null:null")) {
                  credential = "";
               }

               this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerCredential), credential);
               this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerFedClientID), Links.IAP_GetClientId());
               this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerFederationDC), Links.IAP_GetDatacenter());
               this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimOperator), XPlayer.getDevice().getSimOperator());
               this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimOperatorName), XPlayer.getDevice().getSimOperatorName());
               this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimCountryIso), XPlayer.getDevice().getSimCountryIso());
               this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkOperator), XPlayer.getDevice().getNetworkOperator());
               this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkOperatorName), XPlayer.getDevice().getNetworkOperatorName());
               this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkCountryIso), XPlayer.getDevice().getNetworkCountryIso());
               this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkRoaming), "" + XPlayer.getDevice().isRoaming());
               this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerTime), "1");
               // Falls back to "0" when the property is absent.
               String ggi = SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameGGI));
               if(ggi == null) {
                  ggi = "0";
               }

               this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerGGI), ggi);
               this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerPurchaseID), RMS.getWAPPurchaseID());
               this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerAccept), IAPLib.serverContentType);
               // Sends the last stored etag from IAPLib.feedContent; when the server answers 304,
               // that status reaches onHttpError below.
               this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerIfNoneMatch), IAPLib.feedContent);
               // On plain HTTP, these headers depend only on xAppHeadersEnabled; the HTTPS branch
               // also sends them when crmEnabled is set, and adds two more.
               if(IAPLib.xAppHeadersEnabled) {
                  this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppVersion), IAPLib.getVersionNumber());
                  this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppProductId), SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameProductId)));
                  // The player supplies a fresh nonce for each request.
                  this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppNounce), this.player.generateNonce());
               }

               if(!this.acceptEncoding.equalsIgnoreCase("")) {
                  this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerAcceptEncoding), this.acceptEncoding);
               }

               // Content type and length are set before getOutputStream opens the connection. The
               // length is the byte count of the encoded body, so with wrapBody the body "x=1" is
               // sent as "b=x=1", which is 5 bytes.
               if(this.methodIndex == 1 || this.methodIndex == 2) {
                  this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerContentType), IAPLib.htmlContentType);
                  String body;
                  if(this.wrapBody) {
                     body = "b=" + this.requestBody;
                  } else {
                     body = this.requestBody;
                  }

                  byte[] bodyBytes = body.getBytes();
                  this.httpConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerContentLength), String.valueOf(bodyBytes.length));
                  this.outputStream = this.httpConnection.getOutputStream();
                  this.outputStream.write(bodyBytes, 0, bodyBytes.length);
                  this.outputStream.flush();
               }

               // Reading a header sends the request and waits for the response head. A returned
               // etag replaces IAPLib.feedContent for the next request's k_headerIfNoneMatch
               // header.
               String etag = this.httpConnection.getHeaderField(SUtils.getStringRS(R.string.k_headerEtag));
               if(etag != null) {
                  IAPLib.feedContent = etag;
               }

               if(IAPLib.xAppHeadersEnabled) {
                  // If the hash header is absent, getHeaderField returns null and checkInAppHash
                  // receives null.
                  this.player.checkInAppHash(this.httpConnection.getHeaderField(SUtils.getStringRS(R.string.k_headerXInAppHash)));
               }

               // Only 200 and 201 count as success. 429 and 403 are reported to onHttpError, and
               // their error body goes to onResponse; 304 is reported with no body; any other
               // status only sets failed.
               if(this.httpConnection.getResponseCode() != 200 && this.httpConnection.getResponseCode() != 201) {
                  if(this.httpConnection.getResponseCode() == 429 || this.httpConnection.getResponseCode() == 403 || this.httpConnection.getResponseCode() == 304) {
                     this.player.onHttpError(this.httpConnection.getResponseCode());
                     if(this.httpConnection.getResponseCode() != 304) {
                        String errorBody = SUtils.convertInputStreamToString(this.httpConnection.getErrorStream());
                        this.player.onResponse(errorBody);
                     }
                  }

                  // closeConnection already clears busy; this early return skips the shared
                  // cleanup at the end, so the timer is cancelled here.
                  this.closeConnection();
                  this.failed = true;
                  this.busy = false;
                  this.cancelTimeout();
                  return;
               }

               // Kept in the shared field so closeConnection, called from sendRequest for a
               // stalled request, can close it from the caller thread.
               synchronized(this.httpConnection) {
                  this.inputStream = this.httpConnection.getInputStream();
               }

               ByteArrayOutputStream stream = new ByteArrayOutputStream();
               byte[] buffer = new byte[this.bufferSize];
               int read = 0;
               // Reads until the end of the stream, copying only the bytes each read returned.
               while(read != -1) {
                  read = this.inputStream.read(buffer, 0, this.bufferSize);
                  if(read != -1) {
                     stream.write(buffer, 0, read);
                  }
               }

               // Without acceptEncoding, the bytes become text in the platform default charset;
               // otherwise they must be gzip data for GZip.Decompress.
               if(this.acceptEncoding.equalsIgnoreCase("")) {
                  this.response = stream.toString();
               } else {
                  this.response = GZip.Decompress(stream.toByteArray());
               }

               // onResponse runs on the worker thread before the cleanup below, so busy is still
               // true while it executes.
               this.player.onResponse(this.response);
            } catch (SocketException ignored) {
               // Socket and host-lookup failures report -2 to onHttpError; any other exception
               // only sets failed.
               this.failed = true;
               this.busy = false;
               this.player.onHttpError(-2);
            } catch (UnknownHostException ignored) {
               this.failed = true;
               this.busy = false;
               this.player.onHttpError(-2);
            } catch (Exception ignored) {
               this.failed = true;
               this.busy = false;
            }

            // Shared cleanup after success or a caught exception; the early return for a bad
            // status does its own cleanup instead.
            this.closeConnection();
            this.busy = false;
            this.cancelTimeout();
         } else {
            // POST or PUT with a null body fails at once, with no connection opened.
            this.closeConnection();
            this.failed = true;
            this.busy = false;
            this.cancelTimeout();
         }
      } else if(this.methodIndex != 1 && this.methodIndex != 2 || this.requestBody != null) {
         // HTTPS branch: the same sequence as above, using httpsConnection.
         try {
            this.failed = false;
            CarrierProxy carrier = XPlayer.getCarrier();
            System.setProperty("http.keepAlive", "false");
            URL requestUrl = new URL(this.url);
            if(carrier.isEnabled() && SUtils.isUsing3G()) {
               InetAddress proxyHost = InetAddress.getByName(carrier.getHost());
               InetSocketAddress proxyAddress = new InetSocketAddress(proxyHost, carrier.getPort());
               this.httpsConnection = (HttpsURLConnection)requestUrl.openConnection(new Proxy(Proxy.Type.HTTP, proxyAddress));
            } else {
               this.httpsConnection = (HttpsURLConnection)requestUrl.openConnection();
            }

            this.httpsConnection.setRequestMethod(methodNames[this.methodIndex]);
            this.httpsConnection.setDoInput(true);
            if(this.methodIndex == 1 || this.methodIndex == 2) {
               this.httpsConnection.setDoOutput(true);
            }

            this.httpsConnection.setRequestProperty("Connection", "close");
            if(IAPLib.gameName != null && !IAPLib.gameName.equals("")) {
               this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerUserAgent), IAPLib.gameName);
            } else {
               String headerName = SUtils.getStringRS(R.string.k_headerUserAgent);
               this.httpsConnection.setRequestProperty(headerName, Device.getUserAgent());
            }

            this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerBuildModel), Build.MODEL);
            String subnoHeader = SUtils.getStringRS(R.string.k_headerSubno);
            this.httpsConnection.setRequestProperty(subnoHeader, Device.getLineNumber());
            if(IAPLib.Get_HDIDFV_Update() != 2) {
               this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerIMEI), XPlayer.getDevice().getImei());
            }

            if(IAPLib.Get_HDIDFV_Update() != 0) {
               this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerHDIDFV), XPlayer.getDevice().getHdidfv());
            }

            if(SUtils.isUsingWIFI()) {
               if(SUtils.GetSerialKey() != null) {
                  this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerD), SUtils.GetSerialKey());
               }

               String lineIdHeader = SUtils.getStringRS(R.string.k_headerLineID);
               this.httpsConnection.setRequestProperty(lineIdHeader, Device.getLineNumber());
               String msisdnHeader = SUtils.getStringRS(R.string.k_headerMSISDN);
               this.httpsConnection.setRequestProperty(msisdnHeader, Device.getLineNumber());
            }

            String credential = Links.IAP_GetUserCredential();
            if(TextUtils.isEmpty(credential) || credential.equalsIgnoreCase("null:null")) {
               credential = "";
            }

            this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerCredential), credential);
            this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerFedClientID), Links.IAP_GetClientId());
            this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerFederationDC), Links.IAP_GetDatacenter());
            this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimOperator), XPlayer.getDevice().getSimOperator());
            this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimOperatorName), XPlayer.getDevice().getSimOperatorName());
            this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimCountryIso), XPlayer.getDevice().getSimCountryIso());
            this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkOperator), XPlayer.getDevice().getNetworkOperator());
            this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkOperatorName), XPlayer.getDevice().getNetworkOperatorName());
            this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkCountryIso), XPlayer.getDevice().getNetworkCountryIso());
            this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkRoaming), "" + XPlayer.getDevice().isRoaming());
            this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerTime), "1");
            String ggi = SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameGGI));
            if(ggi == null) {
               ggi = "0";
            }

            this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerGGI), ggi);
            this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerPurchaseID), RMS.getWAPPurchaseID());
            this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerAccept), IAPLib.serverContentType);
            this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerIfNoneMatch), IAPLib.feedContent);
            // Unlike the HTTP branch, these headers are also sent when only crmEnabled is set, and
            // they add two headers carrying IAPLib.getDemoCode() and RMS.getUserID().
            if(IAPLib.crmEnabled || IAPLib.xAppHeadersEnabled) {
               this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerXApp), IAPLib.getDemoCode());
               this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppVersion), IAPLib.getVersionNumber());
               this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppProductId), SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameProductId)));
               this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppNounce), this.player.generateNonce());
               this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAmazonUserId), RMS.getUserID());
            }

            if(!this.acceptEncoding.equalsIgnoreCase("")) {
               this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerAcceptEncoding), this.acceptEncoding);
            }

            if(this.methodIndex == 1 || this.methodIndex == 2) {
               this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerContentType), IAPLib.htmlContentType);
               String body;
               if(this.wrapBody) {
                  body = "b=" + this.requestBody;
               } else {
                  body = this.requestBody;
               }

               byte[] bodyBytes = body.getBytes();
               this.httpsConnection.setRequestProperty(SUtils.getStringRS(R.string.k_headerContentLength), String.valueOf(bodyBytes.length));
               this.outputStream = this.httpsConnection.getOutputStream();
               this.outputStream.write(bodyBytes, 0, bodyBytes.length);
               this.outputStream.flush();
            }

            String etag = this.httpsConnection.getHeaderField(SUtils.getStringRS(R.string.k_headerEtag));
            if(etag != null) {
               IAPLib.feedContent = etag;
            }

            // Gated the same way as the headers above, so the hash is checked whenever crmEnabled
            // or xAppHeadersEnabled is set.
            if(IAPLib.crmEnabled || IAPLib.xAppHeadersEnabled) {
               this.player.checkInAppHash(this.httpsConnection.getHeaderField(SUtils.getStringRS(R.string.k_headerXInAppHash)));
            }

            // Status handling matches the HTTP branch: 200 and 201 succeed, 429, 403 and 304 are
            // reported, and all others just fail.
            if(this.httpsConnection.getResponseCode() != 200 && this.httpsConnection.getResponseCode() != 201) {
               if(this.httpsConnection.getResponseCode() == 429 || this.httpsConnection.getResponseCode() == 403 || this.httpsConnection.getResponseCode() == 304) {
                  this.player.onHttpError(this.httpsConnection.getResponseCode());
                  if(this.httpsConnection.getResponseCode() != 304) {
                     String errorBody = SUtils.convertInputStreamToString(this.httpsConnection.getErrorStream());
                     this.player.onResponse(errorBody);
                  }
               }

               this.closeConnection();
               this.failed = true;
               this.busy = false;
               this.cancelTimeout();
               return;
            }

            synchronized(this.httpsConnection) {
               this.inputStream = this.httpsConnection.getInputStream();
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] buffer = new byte[this.bufferSize];
            int read = 0;
            while(read != -1) {
               read = this.inputStream.read(buffer, 0, this.bufferSize);
               if(read != -1) {
                  stream.write(buffer, 0, read);
               }
            }

            if(this.acceptEncoding.equalsIgnoreCase("")) {
               this.response = stream.toString();
            } else {
               this.response = GZip.Decompress(stream.toByteArray());
            }

            this.player.onResponse(this.response);
         } catch (SocketException ignored) {
            // Same error mapping as the HTTP branch: -2 for socket and host-lookup failures.
            this.failed = true;
            this.busy = false;
            this.player.onHttpError(-2);
         } catch (UnknownHostException ignored) {
            this.failed = true;
            this.busy = false;
            this.player.onHttpError(-2);
         } catch (Exception ignored) {
            this.failed = true;
            this.busy = false;
         }

         this.closeConnection();
         this.busy = false;
         this.cancelTimeout();
      } else {
         // A POST or PUT with a null body over HTTPS fails the same way, without connecting.
         this.closeConnection();
         this.failed = true;
         this.busy = false;
         this.cancelTimeout();
      }
   }
}
