/*
 * Runs runInBackground on a new thread and delivers its result on the UI thread through onResult
 * and then onFinish. execute stores the context and calls onStart on the caller's thread before
 * starting that thread.
 */
package com.solsatra.android2d.iap.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class IABAsyncTask {
    private Context context = null;
    boolean started = false;

    protected abstract Integer runInBackground(Bundle bundle);

    protected void onResult(Integer result) {
    }

    public IABAsyncTask() {
        this.started = false;
    }

    /**
     * Delivers nothing when context is null, so onFinish is skipped too; a non-null context must
     * be an Activity, or the cast fails.
     */
    final void postResult(final Integer result) {
        if (context != null) {
            // 在UI线程上回调结果
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onResult(result);
                    onFinish();
                }
            });
        }
    }

    protected void onStart() {
    }

    protected void onFinish() {
    }

    public final void execute(final Bundle bundle, Context c) {
        context = c;
        onStart();
        
        // 使用独立线程执行后台任务
        Thread backgroundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Integer result = runInBackground(bundle);
                postResult(result);
            }
        });
        backgroundThread.start();
    }
}
