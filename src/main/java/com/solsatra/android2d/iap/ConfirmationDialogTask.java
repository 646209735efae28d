package com.solsatra.android2d.iap;

/**
 * Shows the confirmation that the task before it built.
 */
class ConfirmationDialogTask implements Runnable {

    @Override
    public void run() {
        // This must run after a confirmation task has set dialog, or it shows whatever dialog was
        // stored last.
        IAPLib.getInstance().dialog.show();
    }
}
