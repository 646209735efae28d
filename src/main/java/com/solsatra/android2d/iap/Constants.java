package com.solsatra.android2d.iap;

import com.solsatra.android2d.iap.utils.RMS;

/**
 * The comment above RMS_KEYS gives each key's index, so inserting a key shifts every index after
 * it.
 */
interface Constants {
    // 0 SMS sent, 1 unlock code, 2 package id, 3 content id, 4 redeem unlocked, 5 item unlocked, 6 package type
    String[] RMS_KEYS = {RMS.SMS_SENT, RMS.UNLOCK_CODE, RMS.PACKAGE_ID, RMS.CONTENT_ID,
            RMS.REDEEM_UNLOCKED, RMS.ITEM_UNLOCKED, RMS.PACKAGE_TYPE};
    // Pre-formation types (a billing's "pre_formation") that need a form filled in before the purchase
    String[] PRE_FORMATION_BILLINGS = {"address", "identity"};
}
