/*
 * Debounces clicks with one shared timestamp. A call that comes within the interval after the last
 * accepted click counts as fast and does not reset the timer. A gap of exactly 0 ms is not treated
 * as fast.
 */
package com.cytavel.fmap.amap.api.router.util;

public class UiUtils {
    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(200);
    }

    public static boolean isFastClick(long intervalTime) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < intervalTime && timeD > 0) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
