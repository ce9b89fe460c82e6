/*
 * Lets a subclass's onDebouncedClick run at most once per 800 ms window, keeping the time of the
 * last accepted click in each listener instance.
 */
package com.cytavel.allpay.paycomponent.view;

import android.view.View;

import java.util.Calendar;

/**
 * 防抖点击监听器，防止短时间内重复点击 (800毫秒内)
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    public static final int CLICK_INTERVAL_MS = 800;
    private long lastClickTime = 0L;

    @Override
    public void onClick(View view) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The test is strictly greater-than, so with lastClickTime 1000 a click at 1800 is dropped
        // and one at 1801 fires. Dropped clicks do not move the window. The initial 0 lets the
        // first click through.
        if (currentTime - lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime = currentTime;
            onDebouncedClick(view);
        }
    }

    /**
     * 消抖后的点击事件回调
     *
     * @param view 点击的View
     */
    public abstract void onDebouncedClick(View view);
}
