package com.solsatra.android2d.iap;

/**
 * Asks the server for the managed items bought on this device; ManagedItemsCallback takes the answer.
 */
class RestoreItemsTask implements Runnable {

    @Override
    public void run() {
        // ManagedItemsCallback receives the answer.
        IAPLib.downloadManagedPurchedItems();
    }
}
