package com.solsatra.android2d.iap.billings.google;

import android.app.Activity;
import android.content.Intent;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.billings.Billing;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.ShopItem;

/**
 * Asks the store app to buy the item through an intent for result; the game passes the result on to
 * IAPLib.handleActivityResult: an order gives 7, anything else 3. Unanswered, the purchase stays at 1.
 */
public class GoogleBilling extends Billing {
    /**
     * This code lets handleActivityResult tell its own result apart from results of other
     * activities.
     */
    public static final int REQUEST_CODE = 10001;
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    private static boolean requestPending = false;

    public GoogleBilling(String name) {
        super(name);
    }

    @Override
    public void purchase(ShopItem item, long sku) {
        // The flag is set before the intent, so onDestroy can end a purchase the store never
        // answered.
        requestPending = true;
        IAPLib.getMainActivity().startActivityForResult(
                new Intent(ACTION_PURCHASE).putExtra("ITEM_ID", item.getContentId()).putExtra("SKU", sku), REQUEST_CODE);
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        requestPending = false;
        // Missing data or a missing ORDER_ID counts as unpaid, even with RESULT_OK.
        String order = data == null ? null : data.getStringExtra("ORDER_ID");
        if (resultCode == Activity.RESULT_OK && order != null) {
            RMS.saveOrderID(order);
            RMS.savePurchaseTicket(data.getStringExtra("PURCHASE_DATA"));
            RMS.saveTransactionID(order);
            IAPLib.setResult(7);
        } else {
            IAPLib.setResult(3);
        }
        // Returning true tells the caller that this result has been handled.
        return true;
    }

    /** The store's answer can no longer reach the game: a purchase still waiting for it ends unpaid. */
    public static void onDestroy() {
        if (requestPending) {
            requestPending = false;
            IAPLib.setResult(3);
        }
    }
}
