/*
 * Static fields the game can change, with defaults that hold until it assigns them. Any code that
 * reads them sees the latest value, and nothing here resets them.
 */
package com.solsatra.android2d.iap.wrapper;

/**
 * The settings that the game gives the IAP module; IAPLib.Init() passes them on.
 */
public class Config {
    public static boolean supportOEM = false;
    /**
     * Null until set, while billingName starts as "".
     */
    public static String gameName = null;
    public static boolean disableSMS = false;
    public static boolean disableHTTP = false;
    public static int samsungDevFlag = 0;
    public static boolean freemiumEnabled = false;
    public static String billingName = "";
    public static boolean verifyMode = false;
    public static boolean creditCardDisabled = false;
    public static boolean sameStoreEnabled = false;
    public static boolean debugMode = false;
    public static int hdidfvFlag = 0;
    public static boolean useWPIAP = false;
    public static boolean shenzhoufuEnabled = false;
    public static boolean umpEnabled = false;
    public static boolean sendSMSEnabled = false;
    public static boolean autoLoad = false;
    public static boolean crmEnabled = false;
}
