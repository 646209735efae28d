package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.IAPLib;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One request to the shop server through HTTP. The response code is 0 for an answer, the HTTP
 * status for 304, 403 and 429, -2 when the server cannot be reached, -3 when the answer's in-app
 * hash does not match, and -1 for any other failure. A JSON answer's fields are kept.
 */
public class XPlayer {
    public static String responseFormat = "";
    /**
     * Static: each new XPlayer replaces the device for every player.
     */
    private static Device device;
    private static final CarrierProxy carrier = new CarrierProxy();
    long lastRequestTime;
    private final HTTP http;
    private int responseCode;
    private String response;
    private JSONObject fields;
    private String nonce;
    private boolean hashMatched = true;

    public XPlayer(Device device, boolean wrapBody) {
        XPlayer.device = device;
        http = new HTTP(this, wrapBody, "");
    }

    public static Device getDevice() {
        return device;
    }

    public static CarrierProxy getCarrier() {
        return carrier;
    }

    /** method: 0 GET, 1 POST (the params are the body) */
    public void send(int method, String url, String params) {
        lastRequestTime = System.currentTimeMillis();
        http.setMethodIndex(method);
        http.sendRequest(url, params);
    }

    public boolean isDone() {
        if (http.isBusy()) {
            return false;
        }
        // A request that failed without a status becomes -1; a status set by onHttpError is kept.
        if (http.failed && responseCode == 0) {
            responseCode = -1;
        }
        return true;
    }

    public void waitDone() {
        while (!isDone()) {
            try {
                // Polls every 20 ms with no limit of its own; it ends only when the request
                // finishes or the timeout closes it.
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }

    public void requestLimitValidation(String url, String param) {
        send(1, url, param);
    }

    public boolean isLimitValidationDone() {
        return isDone();
    }

    public void requestHKServices(String url) {
        send(0, url, "");
    }

    /** The hashed service names of the answer go into IAPLib.hkServices. */
    public boolean isHKServicesDone() {
        // Every call after the request is done adds the services again, so stop calling once it
        // returns true.
        if (!isDone()) {
            return false;
        }
        JSONArray services = fields == null ? null : fields.optJSONArray("services");
        for (int i = 0; services != null && i < services.length(); i++) {
            IAPLib.hkServices.add(services.optString(i));
        }
        return true;
    }

    public void requestManagedContents(String url) {
        send(0, url, "");
    }

    public boolean isManagedContentsDone() {
        return isDone();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }

    public String getResponseField(String name) {
        return fields == null ? null : fields.optString(name, null);
    }

    public String generateNonce() {
        // A new UUID each time; checkInAppHash compares against the latest one, so generate the
        // nonce before the request.
        nonce = UUID.randomUUID().toString();
        return nonce;
    }

    /** The server answers with the SHA-256 of the nonce that the request sent. */
    public void checkInAppHash(String hash) {
        // The hash must be lowercase hex, since the compare is case-sensitive.
        hashMatched = SUtils.SHA256(nonce).equals(hash);
    }

    public void onHttpError(int code) {
        responseCode = code;
    }

    public void onResponse(String body) {
        // hashMatched stays false until a later check passes, so every answer on this player gives
        // -3 until then.
        if (!hashMatched) {
            responseCode = -3;
            return;
        }
        response = body;
        try {
            // A body that is not JSON keeps its text, but every getResponseField returns null.
            fields = new JSONObject(body);
        } catch (Exception e) {
            fields = null;
        }
    }
}
