package com.solsatra.android2d.iap.billings;

import android.content.Intent;
import android.net.Uri;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.ShopItem;
import com.solsatra.android2d.iap.utils.XPlayer;
import com.tencent.tmgp.gameloft.android.ANMP.GloftANCN.R;

import org.json.JSONObject;

/**
 * A billing as the feed describes it. HTTP, the WAP ones, CC and vbgamer charge through the billing
 * server, which answers paid (7) or unpaid; an unpaid purchase stays pending (3 with error -1, its
 * records kept) until a verification finds it paid, and the payment page that the server gives for it
 * is opened. A purchase that the server refuses, or that cannot reach it, ends with 3 and error -4.
 */
public class Billing {
    /**
     * This is static, so one running verification is seen by every billing.
     */
    private static boolean verificationRunning = false;
    private final String name;
    /**
     * Until load is called, every text getter returns null and getShopFlag returns 0.
     */
    private JSONObject data = new JSONObject();
    private String network = "";

    public Billing(String name) {
        this.name = name;
    }

    public void load(JSONObject data) {
        this.data = data;
    }

    protected String value(String key) {
        // A missing key gives null, not an empty string.
        return data.optString(key, null);
    }

    public String getName() { return name; }
    public String getPackageId() { return value("package_id"); }
    public String getPriceValue() { return value("price"); }
    public String getFormattedPrice() { return value("formatted_price"); }
    public String getCurrencyCode() { return value("currency"); }
    public String getMcc() { return value("mcc"); }
    public String getMnc() { return value("mnc"); }
    public int getShopFlag() { return data.optInt("shop_flag"); }
    public String getTermsAndConditions() { return value("tnc"); }
    public String getPurchaseText() { return value("purchase_text"); }
    public String getCommitText() { return value("commit_text"); }
    public String getPaymentText() { return value("payment_text"); }
    public String getExtraConfirmationText() { return value("extra_confirmation_text"); }
    public String getSupportNumber() { return value("support_number"); }
    public String getPreFormationType() { return value("pre_formation"); }

    public void setNetwork(String network) {
        this.network = network;
    }

    private XPlayer send(String action, String param) {
        // An mcc in the feed selects the Device built from the feed's mcc and mnc.
        XPlayer player = new XPlayer(getMcc() == null ? new Device() : new Device(getMcc(), getMnc()), true);
        // The parameter gets a leading "|", e.g. "42|0.99|USD|http|" is sent as
        // "|42|0.99|USD|http|".
        player.send(1, SUtils.getStringRS(R.string.k_BillingURL) + action, "|" + param);
        return player;
    }

    private XPlayer request(String action, String param) {
        XPlayer player = send(action, param);
        // This blocks until the server answers, so request must never run on the UI thread.
        player.waitDone();
        return player;
    }

    /** Runs in PurchaseTask's thread. */
    public void purchase(ShopItem item, long sku) {
        // Fields are joined by "|": content ID 42, price 0.99, currency USD, name http and an
        // empty network give "42|0.99|USD|http|".
        XPlayer player = request("purchase", item.getContentId() + "|" + getPriceValue() + "|" + getCurrencyCode() + "|" + name + "|" + network);
        String transaction = player.getResponseField("transaction_id");
        // With no transaction ID the purchase ends with -4 and nothing is recorded.
        if (transaction == null) {
            IAPLib.setError(-4);
            IAPLib.setResult(3);
            return;
        }
        // The ID is saved before the status is read, so a later verification can find the pending
        // purchase.
        RMS.saveWAPPurchaseID(transaction);
        String page = player.getResponseField("payment_url");
        // The payment page opens only when the answer is not "paid".
        if (page != null && !"paid".equals(player.getResponseField("status"))) {
            IAPLib.getMainActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
        }
        settle(player, false);
    }

    /** Paid: the transaction ID is kept and the item unlocked (7). Unpaid: pending (3, -1) unless silent. */
    private void settle(XPlayer player, boolean silent) {
        if ("paid".equals(player.getResponseField("status"))) {
            // The pending purchase ID becomes the transaction ID that confirmItemDelivery later
            // sends.
            RMS.saveTransactionID(RMS.getWAPPurchaseID());
            RMS.rmsSave(RMS.ITEM_UNLOCKED, "1");
            IAPLib.setResult(7);
        } else if (!silent) {
            IAPLib.setError(-1);
            IAPLib.setResult(3);
        }
    }

    public boolean hasPendingTransaction() {
        // A purchase counts as pending as long as its purchase ID is saved in RMS.
        return SUtils.isValidString(RMS.getWAPPurchaseID());
    }

    public boolean isVerificationRunning() {
        return verificationRunning;
    }

    /** Asks the billing server whether the pending transaction is paid now. */
    public void processPendingTransaction(boolean silent) {
        // The flag is cleared in finally, so an exception during the request does not leave it on.
        verificationRunning = true;
        try {
            settle(request("verify", RMS.getWAPPurchaseID()), silent);
        } finally {
            verificationRunning = false;
        }
    }

    /** A pending transaction found again is settled silently: only a paid answer changes the state. */
    public void resumePendingTransaction() {
        processPendingTransaction(true);
    }

    /** A pending transaction that the player asks about is settled with its outcome shown (not silent). */
    public boolean getPendingMode() {
        return false;
    }

    /** Tells the billing server that the item of the last transaction was delivered; no answer is awaited. */
    public void confirmItemDelivery() {
        // This uses send without waitDone, so the call returns without the answer.
        send("deliver", RMS.getTransactionID());
    }

    /**
     * Billings that charge through the billing server keep no store connection for the feed to start;
     * their pending transactions are settled by IAPLib.CheckPendingVerification().
     */
    public void onFeedLoaded() {
    }
}
