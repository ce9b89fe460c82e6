package com.cytavel.mapbundle.utils;

/**
 * Throttles repeated calls: reports true when called again within the given
 * interval since the last accepted call.
 */
public class GestureGuard {
    /**
     * Shared by all callers, so one gesture can throttle another.
     */
    private static long lastCheckTime = 0;

    public static boolean isThrottled() {
        return isThrottledWithin(200);
    }

    public static boolean isThrottledWithin(long timeInMillis) {
        long time = System.currentTimeMillis();
        long gap = time - lastCheckTime;
        // A gap of zero or less is not throttled and resets the clock. A throttled call leaves
        // lastCheckTime alone: calls at 0, 150 and 250 ms with a 200 ms interval return false,
        // true, true.
        if (gap < timeInMillis && gap > 0) {
            return true;
        }
        lastCheckTime = time;
        return false;
    }
}
