/*
 * Starts a purchase. The item, type, index, sku and IAPLib's pack order are saved to RMS before
 * the item's billing runs its purchase.
 */
package com.solsatra.android2d.iap;

import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.ShopItem;

/**
 * Records the purchase in RMS, then runs the item's billing.
 */
class PurchaseTask implements Runnable {
    private final String type;
    private final int id;
    private final long sku;

    PurchaseTask(String type, int id, long sku) {
        this.type = type;
        this.id = id;
        this.sku = sku;
    }

    @Override
    public void run() {
        try {
            ShopItem item = IAPLib.getShopProfile().getItems(type.toLowerCase()).get(id);
            RMS.savePurchaseInfo(item, type, id, sku, IAPLib.getPackOrderPurchased(id, type));
            item.getBilling().purchase(item, sku);
        } catch (Exception e) {
            IAPLib.setResult(3);
        }
    }
}
