/*
 * The constructor parses the whole feed at once. Each array under "categories" becomes a table
 * keyed 0, 1, 2 and so on, and each entry becomes a ShopItem, which builds its billing as well.
 * Value getters read the raw feed, and item lookups go through the category tables.
 */
package com.solsatra.android2d.iap.utils;

import com.tencent.tmgp.gameloft.android.ANMP.GloftANCN.R;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop feed: its values and its items by category, each category indexed from 0 in feed order.
 * A missing or malformed feed gives a profile with an error and no items.
 */
public class ShopProfile {
    private JSONObject feed;
    private final Hashtable<String, Hashtable<Integer, ShopItem>> categories = new Hashtable<String, Hashtable<Integer, ShopItem>>();

    public ShopProfile(String json) {
        try {
            // Null text throws too and ends in the catch, just as malformed JSON does.
            feed = new JSONObject(json);
            JSONObject lists = feed.getJSONObject("categories");
            for (Iterator<String> names = lists.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONArray list = lists.getJSONArray(name);
                Hashtable<Integer, ShopItem> items = new Hashtable<Integer, ShopItem>();
                for (int i = 0; i < list.length(); i++) {
                    items.put(i, new ShopItem(list.getJSONObject(i), name));
                }
                categories.put(name, items);
            }
        } catch (Exception e) {
            // Both are reset so a partly built profile is never kept: items that were added before
            // the failing one are dropped as well.
            feed = null;
            categories.clear();
        }
    }

    public boolean hasError() {
        return feed == null;
    }

    public String getValue(String key) {
        // Usable only while hasError is false, since feed is null after a failure; a missing key
        // gives null.
        return feed.optString(key, null);
    }

    public String getShopId() { return getValue("shop_id"); }
    public String getLimitValidationUrl() { return getValue("limit_validation_url"); }
    public String getPromoDescription() { return getValue("promo_description"); }
    public String getPromoEndTime() { return getValue("promo_end_time"); }
    public String getServerTime() { return getValue("server_time"); }
    public String getTermsTitle() { return getValue("tnc_title"); }
    public String getLegalText() { return getValue("legal_text"); }

    public int getSpecialFlow() {
        // A special_flow that is missing or not a number gives 0.
        return feed.optInt("special_flow");
    }

    public Hashtable<String, Hashtable<Integer, ShopItem>> getCategories() {
        return categories;
    }

    public Hashtable<Integer, ShopItem> getItems(String category) {
        return categories.get(category);
    }

    public boolean hasCategory(String category) {
        // The name is lowercased first, so "Cash" finds "cash". getItems takes its name as given,
        // so callers lowercase it themselves, as ServerInfo does.
        return categories.containsKey(category.toLowerCase());
    }

    public int getPricePoint(String category, int index) {
        // Throws NullPointerException when the category or index is missing, and
        // NumberFormatException when price_point is missing or not an integer. A price_point of
        // "30" gives 30.
        return Integer.parseInt(getItems(category.toLowerCase()).get(index).getAttribute("price_point"));
    }

    public int getCashPricePoint(int index) {
        return getPricePoint(SUtils.getStringRS(R.string.k_ItemCash), index);
    }

    public int getCoinPricePoint(int index) {
        return getPricePoint(SUtils.getStringRS(R.string.k_ItemCoin), index);
    }

    public ShopItem findItemByContentId(String contentId) {
        return find("content_id", contentId);
    }

    public ShopItem findItem(String itemId) {
        return find("id", itemId);
    }

    private ShopItem find(String attribute, String value) {
        for (Hashtable<Integer, ShopItem> items : categories.values()) {
            // Categories come out in Hashtable order, not feed order, so if two items share a
            // value, the one returned depends on that order. A null value matches no item.
            for (Enumeration<ShopItem> e = items.elements(); e.hasMoreElements(); ) {
                ShopItem item = e.nextElement();
                if (value != null && value.equals(item.getAttribute(attribute))) {
                    return item;
                }
            }
        }
        return null;
    }
}
