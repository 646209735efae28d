package com.solsatra.android2d.iap.billings.google;

/**
 * The type of IAPLib's store broadcast receiver field; this build registers none.
 */
public class IabBroadcastReceiver {
}
