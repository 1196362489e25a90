/*
 * Fires onDoubleClick when two clicks arrive less than 300 ms apart, then resets so that a third
 * quick click starts a new pair.
 */
package com.example.mds37.ventasjacquez.application;

import android.os.SystemClock;
import android.view.View;

/**
 * Llama a onDoubleClick cuando el segundo toque llega antes de DOUBLE_CLICK_TIME.
 */
public abstract class DoubleClickListener implements View.OnClickListener {

    private static final long DOUBLE_CLICK_TIME = 300;
    /**
     * Starting at minus the window makes the first click's difference at least 300 ms, so that
     * click only records its time.
     */
    private long lastClickTime = -DOUBLE_CLICK_TIME;

    @Override
    public void onClick(View v) {
        long clickTime = SystemClock.elapsedRealtime();

        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME) {
            lastClickTime = -DOUBLE_CLICK_TIME;
            onDoubleClick(v);
        } else {
            lastClickTime = clickTime;
        }
    }

    public abstract void onDoubleClick(View v);
}
