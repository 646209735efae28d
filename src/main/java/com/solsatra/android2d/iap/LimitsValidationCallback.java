/*
 * Handles the answer to a limits request. Only 403 and 429 responses are parsed; their code is
 * passed to the game, and the message and timing strings are stored in IAPLib.
 */
package com.solsatra.android2d.iap;

import com.solsatra.android2d.iap.utils.IABRequestHandler;

import org.json.JSONObject;

/**
 * A 403 or 429 answer sets the limitation: the game hears its code, and its message and times are kept.
 */
class LimitsValidationCallback implements IABRequestHandler.IABCallback {

    @Override
    public void runCallback(int responseCode, String response) {
        // Any other response code is ignored.
        if (responseCode == 403 || responseCode == 429) {
            JSONObject answer;
            try {
                answer = new JSONObject(response);
            } catch (Exception e) {
                // An unparseable body becomes an empty object, so each field passes as null but
                // every setter still runs.
                answer = new JSONObject();
            }
            IAP_CallBack.IAP_OnLimitRequestCallback(answer.optString("code", null));
            IAPLib.SetLimitationMessage(answer.optString("message", null));
            IAPLib.SetLimitationNextTransactionTime(answer.optString("next_transaction_time", null));
            IAPLib.SetLimitationSecondsBeforeNextTransaction(answer.optString("seconds_before_next_transaction", null));
        }
    }
}
