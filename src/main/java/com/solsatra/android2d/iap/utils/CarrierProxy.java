package com.solsatra.android2d.iap.utils;

/**
 * The carrier's WAP proxy, as the system's HTTP proxy settings give it; HTTP uses it on 3G.
 */
public class CarrierProxy {

    public boolean isEnabled() {
        // The proxy counts as enabled when http.proxyHost is set and valid for
        // SUtils.isValidString.
        return SUtils.isValidString(getHost());
    }

    public String getHost() {
        return System.getProperty("http.proxyHost");
    }

    public int getPort() {
        // The port is 80 when http.proxyPort is unset or not a number.
        return Integer.getInteger("http.proxyPort", 80);
    }
}
