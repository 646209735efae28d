/*
 * Builds, without showing, a no-title confirmation dialog for one shop item and stores it in the
 * library instance's dialog field for ConfirmationDialogTask to show. The item is looked up by
 * lowercased type and index, and its billing supplies the texts. This task is also the listener
 * for both buttons: OK dismisses the dialog and requests the purchase, while cancel dismisses it
 * and sets result 3.
 */
package com.solsatra.android2d.iap;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solsatra.android2d.iap.billings.Billing;
import com.solsatra.android2d.iap.utils.ShopItem;
import com.tencent.tmgp.gameloft.android.ANMP.GloftANCN.R;

/**
 * Builds the purchase confirmation in the layout that the item asks for; OK buys, cancel ends the
 * transaction (3).
 */
class PurchaseConfirmationTask implements Runnable, View.OnClickListener {
    private final int id;
    private final String type;
    private final long sku;

    PurchaseConfirmationTask(int id, String type, long sku) {
        this.id = id;
        this.type = type;
        this.sku = sku;
    }

    @Override
    public void run() {
        // The type is lowercased only for this lookup; SendRequestExec receives it as given.
        ShopItem item = IAPLib.getShopProfile().getItems(type.toLowerCase()).get(id);
        Billing billing = item.getBilling();
        Dialog dialog = new Dialog(IAPLib.getMainActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(IAPLib.getOSConfirmationLayout(item));
        // The dialog cannot be cancelled, so only its two buttons close it, and each one sets an
        // outcome.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.iap_confirm_text)).setText(billing.getPurchaseText());
        TextView extra = (TextView) dialog.findViewById(R.id.iap_confirm_extra);
        // The extra text view is optional, and layouts without it skip it.
        if (extra != null) {
            extra.setText(billing.getExtraConfirmationText());
        }
        dialog.findViewById(R.id.iap_confirm_ok).setOnClickListener(this);
        dialog.findViewById(R.id.iap_confirm_cancel).setOnClickListener(this);
        IAPLib.getInstance().dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        IAPLib.getInstance().dialog.dismiss();
        if (v.getId() == R.id.iap_confirm_ok) {
            IAPLib.SendRequestExec(id, type, sku);
        } else {
            IAPLib.setResult(3);
        }
    }
}
