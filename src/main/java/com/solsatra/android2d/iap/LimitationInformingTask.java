package com.solsatra.android2d.iap;

import android.app.AlertDialog;

/**
 * Shows a freemium limitation message with an OK button.
 */
class LimitationInformingTask implements Runnable {
    private final String message;

    LimitationInformingTask(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        // A null listener means OK only closes the dialog. This must run on the UI thread.
        new AlertDialog.Builder(IAPLib.getMainActivity()).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
