package com.solsatra.android2d.iap;

/**
 * The WP limitation answer is read as the limits validation one.
 */
class WPLimitationCallback extends LimitsValidationCallback {
}
