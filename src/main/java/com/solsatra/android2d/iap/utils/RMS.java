/*
 * Keeps everything in the private SharedPreferences file "iap_rms". Named records use the string
 * constants as keys, and numbered slots use keys built from the slot number. savePurchaseInfo
 * stores a snapshot of the item and its billing when a purchase starts. The GetLast getters read
 * that snapshot back, and the numeric ones fall back to a default when the text won't parse. Every
 * call needs SUtils' context to be set first.
 */
package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solsatra.android2d.iap.billings.Billing;
import com.tencent.tmgp.gameloft.android.ANMP.GloftANCN.R;

/**
 * The IAP module's persistent store: named records (rmsSave) and numbered slots (rms_SaveInfo).
 * A record that was never saved reads as "".
 */
public class RMS {
    // Named records, in the order of IAPLib's RMS_KEYS
    public static final String SMS_SENT = "SMSSent";
    public static final String UNLOCK_CODE = "UnlockCode";
    public static final String PACKAGE_ID = "PackageID";
    public static final String CONTENT_ID = "ContentID";
    public static final String REDEEM_UNLOCKED = "RedeemUnlocked";
    public static final String ITEM_UNLOCKED = "ItemUnlocked";
    public static final String PACKAGE_TYPE = "PackageType";

    // Numbered slots; 20, 39, 44 and 47 are the ones IAPLib names
    private static final int NOTIFY_ID = 1, PENDING_RESULT = 2, USER_ID = 3, ORDER_ID = 4, SKU = 5,
            PURCHASE_TICKET = 6, WAP_PURCHASE_ID = 7, PRICE = 10, FORMATTED_PRICE = 11, CURRENCY = 12,
            TRACKING_UID = 13, OFFLINE_ITEMS = 14, VIRTUAL_CURRENCY = 15, FLOW_TYPE = 16, PROFILE_ID = 17,
            PACK_ORDER = 18, MONEY_SPENT = 21, SPENT_PROFILE_ID = 22, IAP_LIMITATION = 23,
            BILLING_TYPE = 20, TRANSACTION_ID = 39;

    /**
     * The file is looked up on every call, through the context from SUtils.setContext.
     */
    private static SharedPreferences store() {
        return SUtils.getContext().getSharedPreferences("iap_rms", Context.MODE_PRIVATE);
    }

    public static void rmsSave(String key, String value) {
        // commit writes synchronously on the calling thread, and each call is its own write, so
        // savePurchaseInfo makes several in a row.
        store().edit().putString(key, value).commit();
    }

    public static String rmsLoad(String key) {
        // Because a missing key reads as "", toNumber gives the numeric getters their fallback.
        return store().getString(key, "");
    }

    public static void rms_SaveInfo(String value, int slot) {
        // Slots share the file with the named records under "info" plus the number; slot 20, for
        // example, is the key "info20".
        rmsSave("info" + slot, value);
    }

    public static String rms_LoadInfo(int slot) {
        return rmsLoad("info" + slot);
    }

    /** A demo build says so in its settings; its IAP is not available. */
    public static boolean isDemoBuild() {
        // Any value other than "1", including a setting that isn't there (null), means not a demo.
        return "1".equals(SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADDemoBuild)));
    }

    /** Records the purchase that is starting, for the GetLast...Purchased getters. */
    public static void savePurchaseInfo(ShopItem item, String type, int id, long sku, String packOrder) {
        // The item must have a billing. Each call overwrites every field, so the getters describe
        // only the latest purchase.
        Billing billing = item.getBilling();
        rmsSave(PACKAGE_ID, String.valueOf(id));
        rmsSave(PACKAGE_TYPE, type);
        rmsSave(CONTENT_ID, item.getContentId());
        rms_SaveInfo(billing.getName(), BILLING_TYPE);
        rms_SaveInfo(billing.getPriceValue(), PRICE);
        rms_SaveInfo(billing.getFormattedPrice(), FORMATTED_PRICE);
        rms_SaveInfo(billing.getCurrencyCode(), CURRENCY);
        rms_SaveInfo(item.getTrackingUID(), TRACKING_UID);
        String[] offlineItems = item.getOfflineItems();
        // Joined with commas and split apart again by getLastOfflineItems, so a name that holds a
        // comma reads back as two names. An empty list and a missing one both read back as null.
        rms_SaveInfo(offlineItems == null ? "" : TextUtils.join(",", offlineItems), OFFLINE_ITEMS);
        rms_SaveInfo(String.valueOf(item.getVirtualCurrency()), VIRTUAL_CURRENCY);
        // A missing attribute is passed as null, which SharedPreferences treats like removing the
        // key, so it reads back as "".
        rms_SaveInfo(item.getAttribute("flow_type"), FLOW_TYPE);
        rms_SaveInfo(item.getAttribute("profile_id"), PROFILE_ID);
        rms_SaveInfo(packOrder, PACK_ORDER);
        // The SKU goes to slot 5 as decimal text.
        saveSku(String.valueOf(sku));
    }

    /**
     * Long.parseLong takes only plain decimal text with an optional sign, so "", "12.5" or a value
     * out of range gives the fallback.
     */
    private static long toNumber(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static String getUnlockCodeStored() { return rmsLoad(UNLOCK_CODE); }
    public static boolean isSMSSent() { return "1".equals(rmsLoad(SMS_SENT)); }
    public static boolean isRedeemUnlocked() { return "1".equals(rmsLoad(REDEEM_UNLOCKED)); }
    public static boolean itemUnlocked() { return "1".equals(rmsLoad(ITEM_UNLOCKED)); }
    /**
     * A package ID that was never saved gives -1.
     */
    public static int getPackageId() { return (int) toNumber(rmsLoad(PACKAGE_ID), -1); }
    public static String getPackageType() { return rmsLoad(PACKAGE_TYPE); }
    public static String getLastContentID() { return rmsLoad(CONTENT_ID); }
    public static String getLastBillingType() { return rms_LoadInfo(BILLING_TYPE); }
    public static String getLastPrice() { return rms_LoadInfo(PRICE); }
    public static String getLastFormattedPrice() { return rms_LoadInfo(FORMATTED_PRICE); }
    public static String getLastCurrency() { return rms_LoadInfo(CURRENCY); }
    public static String getLastItemTrackingUID() { return rms_LoadInfo(TRACKING_UID); }
    public static long getLastVirtualCurrency() { return toNumber(rms_LoadInfo(VIRTUAL_CURRENCY), 0); }
    /**
     * A flow type that is missing or not a number gives 0.
     */
    public static int getLastFlowType() { return (int) toNumber(rms_LoadInfo(FLOW_TYPE), 0); }
    public static String getLastProfileID() { return rms_LoadInfo(PROFILE_ID); }
    public static String getLastPackOrderPurchased() { return rms_LoadInfo(PACK_ORDER); }
    public static String getTransactionID() { return rms_LoadInfo(TRANSACTION_ID); }

    public static String[] getLastOfflineItems() {
        String items = rms_LoadInfo(OFFLINE_ITEMS);
        // An empty slot gives null rather than an empty array, and "a,b" gives {"a", "b"}.
        return items.length() == 0 ? null : items.split(",");
    }

    public static String getMoneySpent() { return rms_LoadInfo(MONEY_SPENT); }
    public static String getProfileID() { return rms_LoadInfo(SPENT_PROFILE_ID); }

    /**
     * These are two separate commits, one after the other.
     */
    public static void saveMoneySpentAndProfileID(String money, String profileID) {
        rms_SaveInfo(money, MONEY_SPENT);
        rms_SaveInfo(profileID, SPENT_PROFILE_ID);
    }

    public static String getIAPLimtation() { return rms_LoadInfo(IAP_LIMITATION); }
    public static void saveIAPLimtation(String shown) { rms_SaveInfo(shown, IAP_LIMITATION); }
    public static String getWAPPurchaseID() { return rms_LoadInfo(WAP_PURCHASE_ID); }
    public static void saveWAPPurchaseID(String id) { rms_SaveInfo(id, WAP_PURCHASE_ID); }
    public static String getUserID() { return rms_LoadInfo(USER_ID); }
    public static void saveUserID(String id) { rms_SaveInfo(id, USER_ID); }
    public static void saveNotifyID(String id) { rms_SaveInfo(id, NOTIFY_ID); }
    public static void savePendingTransactionResult(String result) { rms_SaveInfo(result, PENDING_RESULT); }
    public static void saveOrderID(String id) { rms_SaveInfo(id, ORDER_ID); }
    public static void saveSku(String sku) { rms_SaveInfo(sku, SKU); }
    public static void savePurchaseTicket(String ticket) { rms_SaveInfo(ticket, PURCHASE_TICKET); }
    public static void saveTransactionID(String id) { rms_SaveInfo(id, TRANSACTION_ID); }
}
