/*
 * Tells a single tap from a double tap by holding each first tap for 300 ms on the main thread.
 * The pending flag and the singleClick runnable share this state, and both run on the main looper.
 */
package com.callavio.premiereapp.Utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A second tap within 300 ms is a double click; otherwise the single click fires after 300 ms.
 */
public abstract class DoubleClickListener implements View.OnClickListener {

    private static final long DOUBLE_CLICK_TIME = 300;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from a first tap until its delayed single click runs or a second tap cancels it.
     * Example: taps at 0 and 200 ms give one double click; taps at 0 and 400 ms give a single
     * click at 300 ms and start a new wait.
     */
    private boolean pending = false;
    private final Runnable singleClick = new Runnable() {
        @Override
        public void run() {
            pending = false;
            onSingleClick();
        }
    };

    public abstract void onSingleClick();

    public abstract void onDoubleClick();

    @Override
    public void onClick(View v) {
        if (pending) {
            handler.removeCallbacks(singleClick);
            pending = false;
            onDoubleClick();
        } else {
            pending = true;
            handler.postDelayed(singleClick, DOUBLE_CLICK_TIME);
        }
    }
}
