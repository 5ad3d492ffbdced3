package com.callavio.premiereapp.Utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a second tap within 600 ms of the last one it passed on.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 600;
    private long lastClickTime = 0;

    public abstract void performClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        performClick(v);
    }
}
