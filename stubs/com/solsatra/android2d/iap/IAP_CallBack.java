/*
 * Stand-in for the game's IAP callbacks (the game hosts the IAP library and is not part of this
 * source): it keeps what it was last told.
 */
package com.solsatra.android2d.iap;

public class IAP_CallBack {
    public static String limitCode;
    public static String[] restoreItems;
    public static boolean restoreAnswered;
    public static boolean purchaseRequestSent;
    public static boolean feedReloaded;

    public static void IAP_OnLimitRequestCallback(String code) {
        limitCode = code;
    }

    public static void IAP_GetListItemsRestoreCB(String[] items) {
        restoreItems = items;
        restoreAnswered = true;
    }

    public static void IAP_OnPurchaseRequestSentCallback() {
        purchaseRequestSent = true;
    }

    public static void IAP_OnReLoadFeedCallback() {
        feedReloaded = true;
    }
}
