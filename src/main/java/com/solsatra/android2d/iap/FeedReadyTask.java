package com.solsatra.android2d.iap;

/**
 * With the feed already loaded, what is left is the last billing's pending verification.
 */
class FeedReadyTask implements Runnable {

    @Override
    public void run() {
        // This runs only after the feed has been loaded.
        IAPLib.CheckPendingVerification();
    }
}
