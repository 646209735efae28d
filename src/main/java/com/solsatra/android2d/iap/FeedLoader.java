package com.solsatra.android2d.iap;

/**
 * Loads the feed: 10 when the profile is good, else 11 with error -7.
 */
class FeedLoader implements Runnable {
    private final IAPLib lib;

    FeedLoader(IAPLib lib) {
        this.lib = lib;
    }

    @Override
    public void run() {
        lib.serverInfo.updateProfile();
        if (lib.serverInfo.getShopProfile().hasError()) {
            IAPLib.setResult(11);
            IAPLib.setError(-7);
        } else {
            IAPLib.resumeLastModuleStateAfterRefreshFeed();
        }
    }
}
