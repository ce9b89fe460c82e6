/*
 * Forwards a click to onViewClick only when more than CLICK_INTERVAL ms have passed since the last
 * forwarded click, dropping the ones in between; each instance keeps its own timer.
 */
package com.cytavel.bundlelibrary.business.view;

import android.view.View;

import java.util.Calendar;

/**
 * 防抖动点击事件抽象
 *
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    public static final int CLICK_INTERVAL = 500;
    private long lastClickTime = 0;
    public abstract void onViewClick(View v);

    @Override
    public void onClick(View v) {

        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > CLICK_INTERVAL) {
            lastClickTime = currentTime;
            onViewClick(v);
        }
    }
}
