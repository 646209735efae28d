/*
 * Holds device identifiers in static fields that InitDeviceValues fills from the phone-info helper
 * that SUtils.phoneInfo() builds, so they read "" until it runs, and every Device shares them.
 * Each instance fixes one SIM operator when it is constructed. The other operator, country and
 * roaming getters ask TelephonyManager again on every call, through the context that SUtils holds.
 */
package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

/**
 * The device as the IAP requests describe it. A Device made for a billing's mcc and mnc reports
 * that operator; otherwise the SIM operator is the phone's, or the fake one typed in debug.
 */
public class Device {
    private static String imei = "";
    private static String hdidfv = "";
    private static String lineNumber = "";
    private static String userAgent = "";
    private static String fakeSimOperator = null;
    private final String simOperator;

    public Device() {
        // The debug fake is read only here, so setFakeSimOperator must come before new Device();
        // Devices made earlier keep the operator they had.
        simOperator = fakeSimOperator != null ? fakeSimOperator : SUtils.phoneInfo().getSimType();
    }

    public Device(String mcc, String mnc) {
        // Plain concatenation: mcc "460" and mnc "00" give "46000", and a null part becomes the
        // text "null".
        simOperator = mcc + mnc;
    }

    /**
     * Needs SUtils' context to be an Activity, because phoneInfo() casts it.
     */
    public static void InitDeviceValues() {
        DK_GetPhoneInfo phoneInfo = SUtils.phoneInfo();
        imei = phoneInfo.getPhoneIMEI();
        hdidfv = phoneInfo.getDeviceUdid();
        lineNumber = phoneInfo.getPhoneNumber();
        userAgent = phoneInfo.getPhoneUA();
    }

    public static void setFakeSimOperator(String operator) {
        fakeSimOperator = operator;
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) SUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getDeviceId() {
        return imei;
    }

    public static String getDeviceId(String type) {
        // Only the exact text "HDIDFV" selects the UDID; any other type, null included, gives the
        // IMEI.
        return "HDIDFV".equals(type) ? hdidfv : imei;
    }

    public static String getLineNumber() {
        return lineNumber;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public String getImei() {
        return imei;
    }

    public String getHdidfv() {
        return hdidfv;
    }

    public String getSimOperator() {
        return simOperator;
    }

    public String getSimOperatorName() {
        return telephony().getSimOperatorName();
    }

    public String getSimCountryIso() {
        return telephony().getSimCountryIso();
    }

    public String getNetworkOperator() {
        return telephony().getNetworkOperator();
    }

    public String getNetworkOperatorName() {
        return telephony().getNetworkOperatorName();
    }

    public String getNetworkCountryIso() {
        return telephony().getNetworkCountryIso();
    }

    public boolean isRoaming() {
        return telephony().isNetworkRoaming();
    }
}
