package com.solsatra.android2d.iap.billings;

import com.solsatra.android2d.iap.billings.google.GoogleBilling;
import com.solsatra.android2d.iap.utils.SUtils;
import com.tencent.tmgp.gameloft.android.ANMP.GloftANCN.R;

public class BillingFactory {

    /** SMS and Google have their own billings; every other name charges through the billing server. */
    public static Billing CreateBilling(String name) {
        // The constant is compared with name, so a null name falls through to Billing.
        if (SUtils.getStringRS(R.string.k_SMSBilling).equals(name)) {
            return new SMSBilling(name);
        }
        if (SUtils.getStringRS(R.string.k_GoogleBilling).equals(name)) {
            return new GoogleBilling(name);
        }
        return new Billing(name);
    }
}
