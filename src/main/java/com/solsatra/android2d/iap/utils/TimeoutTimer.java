package com.solsatra.android2d.iap.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Closes a request that outlives its time; the request then counts as failed.
 */
public class TimeoutTimer {
    /**
     * A daemon timer: it does not keep the process alive.
     */
    private final Timer timer = new Timer(true);

    public void start(long delay, final HTTP http) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                http.failed = true;
                http.closeConnection();
            }
        }, delay);
    }

    public void cancel() {
        // Ends the timer for good; a start after cancel throws IllegalStateException.
        timer.cancel();
    }
}
