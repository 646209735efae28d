/*
 * Key listener for the terms dialog.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the terms, as OK does.
 */
class TermsKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Returns false for other keys, so the dialog handles them normally.
            return false;
        }
        dialog.dismiss();
        IAPLib.termsDialogShown = false;
        // Consumes back, so the dialog's default handling of that key does not also run.
        return true;
    }
}
