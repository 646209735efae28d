package com.solsatra.android2d.iap;

/**
 * What the HTTP layer and the purchase flow read of IAPLib's state.
 */
public class Links {

    /** "name:credential", so "null:null" when neither is set. */
    public static String IAP_GetUserCredential() {
        return IAPLib.getUserName() + ":" + IAPLib.getUserCredential();
    }

    public static String IAP_GetClientId() {
        return IAPLib.getClientID();
    }

    public static String IAP_GetDatacenter() {
        return IAPLib.getDatacenter();
    }

    /** 1: a feed load has started and runs; 2: no feed load runs (it has ended). */
    public static boolean IAP_CheckCRMStatus(int status) {
        // Result 9 marks a feed load in progress. Any status other than 1 asks for "not loading",
        // e.g. 2.
        boolean loading = IAPLib.getResult() == 9;
        return status == 1 ? loading : !loading;
    }
}
