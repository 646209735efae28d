/*
 * Builds a non-cancelable OK/cancel dialog whose text is flow text 2 for the last purchased
 * package. It is stored in the library's dialog field for RedeemDialogTask to show, and this task
 * listens to both of its buttons.
 */
package com.solsatra.android2d.iap;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solsatra.android2d.iap.billings.Billing;

/**
 * Builds the redeem confirmation with the last item's commit text; OK processes the billing's pending
 * transaction in the background, cancel ends the transaction (3).
 */
class RedeemConfirmationTask implements Runnable, DialogInterface.OnClickListener {
    private final Billing billing;

    RedeemConfirmationTask(Billing billing) {
        this.billing = billing;
    }

    @Override
    public void run() {
        IAPLib.getInstance().dialog = new AlertDialog.Builder(IAPLib.getMainActivity())
                .setMessage(IAPLib.getFlowText(IAPLib.GetPackageIDPurchased(), IAPLib.GetPackageTypePurchased(), 2))
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setCancelable(false)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Verification blocks until the billing server answers, so it runs on a new thread and
            // not on the dialog's UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With the base Billing, getPendingMode is false, so an unpaid answer is
                    // reported as result 3 with error -1.
                    billing.processPendingTransaction(billing.getPendingMode());
                }
            }).start();
        } else {
            // Cancel ends the transaction with result 3.
            IAPLib.setResult(3);
        }
    }
}
