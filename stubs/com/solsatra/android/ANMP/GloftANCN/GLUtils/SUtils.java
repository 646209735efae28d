/*
 * Stand-in for the game's utility class that IAPLib.Init() calls: its "application context" is the
 * game's activity.
 */
package com.solsatra.android.ANMP.GloftANCN.GLUtils;

import android.app.Activity;
import android.content.Context;

public class SUtils {
    static Activity activity;

    public static Context getApplicationContext() {
        return activity;
    }
}
