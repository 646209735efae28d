/*
 * Wraps one JSON object from the feed together with its category name. The constructor builds the
 * billing from the object's "billing" part and loads it right away. The getters read straight from
 * the JSON: missing text gives null and missing numbers give 0.
 */
package com.solsatra.android2d.iap.utils;

import android.util.Base64;

import com.solsatra.android2d.iap.billings.Billing;
import com.solsatra.android2d.iap.billings.BillingFactory;
import com.solsatra.android2d.iap.wrapper.Image;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the feed, with the billing that sells it.
 */
public class ShopItem {
    /**
     * Public, so code outside can replace it; getBilling and RMS.savePurchaseInfo then see the new
     * one.
     */
    public Billing billing;
    private final JSONObject data;
    private final String category;

    public ShopItem(JSONObject data, String category) throws JSONException {
        this.data = data;
        this.category = category;
        JSONObject billingData = data.getJSONObject("billing");
        // A missing "billing" object or "name" throws JSONException, and ShopProfile turns that
        // into a failed profile.
        billing = BillingFactory.CreateBilling(billingData.getString("name"));
        billing.load(billingData);
    }

    public String getAttribute(String name) {
        // A missing attribute gives null; a number that is present comes back as its text.
        return data.optString(name, null);
    }

    public Billing getBilling() { return billing; }
    public String getCategory() { return category; }
    public String getContentId() { return getAttribute("content_id"); }
    public String getName() { return getAttribute("name"); }
    public String getTrackingUID() { return getAttribute("tracking_uid"); }
    public String getOldPrice() { return getAttribute("old_price"); }
    public String getOldPriceValue() { return getAttribute("old_price_value"); }
    public String getMapLink() { return getAttribute("map_link"); }
    /**
     * optInt and optLong give 0 when the key is missing or the value isn't a number.
     */
    public int getDirectPurchaseFlag() { return data.optInt("direct_purchase"); }
    public long getVirtualCurrency() { return data.optLong("virtual_currency"); }
    public long getOldVirtualCurrency() { return data.optLong("old_virtual_currency"); }

    public String[] getOfflineItems() {
        JSONArray list = data.optJSONArray("offline_items");
        if (list == null) {
            return null;
        }
        String[] items = new String[list.length()];
        for (int i = 0; i < items.length; i++) {
            // optString gives "" for a missing or null entry, so the array always has the JSON
            // list's length.
            items[i] = list.optString(i);
        }
        return items;
    }

    /** The item's picture, a PNG in base64 in the feed; null when it has none. */
    public Image getImage() {
        String image = getAttribute("image");
        // Bad base64 makes Base64.decode throw IllegalArgumentException.
        return image == null ? null : new Image(Base64.decode(image, Base64.DEFAULT));
    }
}
