/*
 * Runs onDebouncedClick only when more than CLICK_INTERVAL_MS has passed since the last accepted
 * click, and each instance keeps its own last-click time.
 */
package com.cytavel.paybundle.view;

import android.view.View;

import java.util.Calendar;

/**
 * 点击事件防抖动的封装
 * 防抖动事件为 {@link DebouncedClickListener#CLICK_INTERVAL_MS}
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    public static final int CLICK_INTERVAL_MS = 500;

    private long lastClickTime = 0L;

    @Override
    public void onClick(final View view) {

        final long currentTime = Calendar.getInstance().getTimeInMillis();

        // Uses a strict greater-than, so a click exactly 500 ms after the last accepted one is
        // dropped; rejected clicks leave lastClickTime unchanged.
        if (currentTime - lastClickTime > CLICK_INTERVAL_MS) {

            lastClickTime = currentTime;
            onDebouncedClick(view);

        }
    }

    public abstract void onDebouncedClick(final View view);

}
