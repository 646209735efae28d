package com.solsatra.android2d.iap;

/**
 * Reloads the feed at each interval while autoLoad is on, but not during a transaction; the game
 * hears of each reload through IAP_OnReLoadFeedCallback.
 */
class FeedRefreshThread extends Thread {
    /**
     * The interval is in milliseconds: 300000 is five minutes.
     */
    static long interval = 300000L;

    @Override
    public void run() {
        IAPLib.loadingInProgress = true;
        while (IAPLib.autoLoad) {
            try {
                sleep(interval);
            } catch (InterruptedException e) {
                // An interrupt ends the loop, and loadingInProgress is still cleared below.
                break;
            }
            // autoLoad is checked again because it may have been turned off during the sleep.
            if (IAPLib.autoLoad && !IAPLib.isTransactionInProgress()) {
                IAPLib.reloadFeedPending = true;
                new FeedLoader(IAPLib.instance).run();
            }
        }
        IAPLib.loadingInProgress = false;
    }
}
