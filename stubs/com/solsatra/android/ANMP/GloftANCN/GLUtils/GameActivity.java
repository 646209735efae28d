/*
 * Stand-in for the game that hosts the IAP library (the start of the app): it starts the IAP module,
 * loads the shop feed, shows what Update() gives every 100 ms, and passes activity results and its
 * end on to IAPLib. The game itself is not part of this source.
 */
package com.solsatra.android.ANMP.GloftANCN.GLUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.solsatra.android2d.iap.IAPLib;

public class GameActivity extends Activity implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SUtils.activity = this;
        status = new TextView(this);
        setContentView(status);
        IAPLib.Init();
        IAPLib.GetFeed();
        handler.postDelayed(this, 100);
    }

    @Override
    public void run() {
        status.setText("IAP Update() = " + IAPLib.Update());
        handler.postDelayed(this, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IAPLib.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(this);
        IAPLib.onDestroy();
        super.onDestroy();
    }
}
