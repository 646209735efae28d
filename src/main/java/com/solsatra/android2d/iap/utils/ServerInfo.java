package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.IAPLib;
import com.tencent.tmgp.gameloft.android.ANMP.GloftANCN.R;

/**
 * The shop server's view: the profile that the last feed gave.
 */
public class ServerInfo {
    /**
     * null until updateProfile runs; getCountryISO and getDefaultService throw before that.
     */
    private ShopProfile shopProfile;

    public ShopProfile getShopProfile() {
        return shopProfile;
    }

    /**
     * Downloads the feed for this game and language; an unchanged feed (304 for the ETag sent) keeps
     * the profile that is loaded.
     */
    public void updateProfile() {
        XPlayer player = new XPlayer(new Device(), true);
        player.send(0, SUtils.getJADProperty(SUtils.getStringRS(R.string.k_FeedURLSHOP_CN)),
                SUtils.getStringRS(R.string.k_getParamGame) + "=" + IAPLib.encodeString(IAPLib.getDemoCode())
                + "&lang=" + IAPLib.encodeString(IAPLib.getLanguage()));
        // Blocks the calling thread until the request ends.
        player.waitDone();
        if (player.getResponseCode() != 304 || shopProfile == null) {
            // Only code 0 carries a body. Any other result, and a 304 with no profile yet, gives
            // an error profile.
            shopProfile = new ShopProfile(player.getResponseCode() == 0 ? player.getResponse() : null);
        }
    }

    public String getCountryISO() {
        return shopProfile.getValue("country");
    }

    /** The item that the current purchase is for. */
    public ShopItem getDefaultService() {
        // The category is lowercased. An unknown category throws, and a package id with no item
        // gives null.
        return shopProfile.getItems(IAPLib.GetPackageTypePurchased().toLowerCase()).get(IAPLib.GetPackageIDPurchased());
    }

    public ShopItem getCrmService() {
        return getDefaultService();
    }
}
