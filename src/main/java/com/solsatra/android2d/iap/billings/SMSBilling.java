package com.solsatra.android2d.iap.billings;

import android.telephony.SmsManager;

import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.ShopItem;

/**
 * Sends the operator's short code an SMS with the item and the unlock code (2); the player then types
 * the unlock code that the reply carries, and IAPLib.verifyRequest unlocks the item.
 */
class SMSBilling extends Billing {

    SMSBilling(String name) {
        super(name);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void purchase(ShopItem item, long sku) {
        // Both flags are set before the send, so other code can tell that an SMS is under way.
        IAPLib.setSendSMSStarted(true);
        IAPLib.setSMSBeingSent(true);
        // No sent or delivery intents are given, so the state moves on to 2 whatever happens to
        // the message.
        SmsManager.getDefault().sendTextMessage(value("shortcode"), null, item.getContentId() + " " + IAPLib.getUnlockCode(), null, null);
        IAPLib.setSMSBeingSent(false);
        IAPLib.setSMSSent(true);
        // The SMS-sent state is persisted so that it survives a restart.
        RMS.rmsSave(RMS.SMS_SENT, "1");
        IAPLib.setResult(2);
    }
}
