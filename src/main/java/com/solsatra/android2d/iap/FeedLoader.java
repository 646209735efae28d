package com.solsatra.android2d.iap;

/**
 * Loads the feed through GetUpdateProfileInfo (11 with error -7 on a bad profile), then resumes
 * the last module state when the profile is good.
 */
class FeedLoader implements Runnable {
    private final IAPLib lib;

    FeedLoader(IAPLib lib) {
        this.lib = lib;
    }

    @Override
    public void run() {
        IAPLib.GetUpdateProfileInfo();
        // On a profile error the module state is not resumed and stays as it was before the
        // reload.
        if (!lib.serverInfo.getShopProfile().hasError()) {
            IAPLib.resumeLastModuleStateAfterRefreshFeed();
        }
    }
}
