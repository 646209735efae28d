package com.solsatra.android2d.iap;

/**
 * Shows the limitation warning, as LimitationInformingTask shows its message.
 */
class LimitationWarningTask extends LimitationInformingTask {

    /**
     * The warning differs from the informing task only in type. Its message is shown the same way.
     */
    LimitationWarningTask(String message) {
        super(message);
    }
}
