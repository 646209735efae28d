package com.solsatra.android2d.iap;

import com.solsatra.android2d.iap.utils.IABRequestHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds each managed item of the server's answer to the restore list, then hands the list to the game.
 */
class ManagedItemsCallback implements IABRequestHandler.IABCallback {

    @Override
    public void runCallback(int responseCode, String response) {
        try {
            JSONArray items = new JSONObject(response).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                IAPLib.addRestoreItem(items.getString(i));
            }
        } catch (Exception e) {
        }
        // This is called even when parsing fails, so the game always gets an answer, holding
        // whatever items were added before the failure.
        IAPLib.GetListItemsRestoreCB();
    }
}
