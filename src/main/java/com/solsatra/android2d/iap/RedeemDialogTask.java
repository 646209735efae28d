package com.solsatra.android2d.iap;

/**
 * Shows the redeem confirmation that RedeemConfirmationTask built.
 */
class RedeemDialogTask extends ConfirmationDialogTask {
}
