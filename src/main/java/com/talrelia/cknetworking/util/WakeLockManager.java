/*
 * Process-wide, reference-counted holder of one partial wake lock. acquire() creates the lock on
 * first use, takes it if it is not held, and counts the call. release() lowers the count and, at
 * zero, releases the lock and discards it, so the next acquire creates a fresh one. reset() forces
 * the count to zero and releases at once.
 */
package com.talrelia.cknetworking.util;

import android.content.Context;
import android.os.PowerManager;

import com.talrelia.cknetworking.log.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public final class WakeLockManager {

    private static final String TAG = "WakeLockHelper";
    private static final String WAKE_LOCK_NAME = "com.talrelia.cksocketkit.utils.carkey_wake_lock";

    private PowerManager.WakeLock wakeLock;
    private volatile AtomicInteger refCount = new AtomicInteger(0);

    private WakeLockManager() {}

    public void acquire(Context context) {
        synchronized (this) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running while the screen may be off; it is
                // created here lazily because a Context is needed.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_NAME);
            }
            if (wakeLock != null) {
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
                // The count rises on every call, even when the lock was already held.
                refCount.incrementAndGet();
            }
            Logger.log(TAG, "acquire: " + refCount.toString());
        }
    }

    public void release() {
        synchronized (this) {
            // The lock is released when the count drops to zero, so n acquires need n releases.
            // Example: two acquires, then two releases, and the second frees it.
            if (refCount.get() > 0) {
                refCount.decrementAndGet();
            }
            if (refCount.get() == 0) {
                if (wakeLock != null) {
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    wakeLock = null;
                }
            }
            Logger.log(TAG, "release: " + refCount.toString());
        }
    }

    public void reset() {
        // Zeroing first makes the release below free the lock whatever the count was, e.g. after
        // three acquires.
        refCount.set(0);
        release();
    }

    private static final class InstanceHolder {
        private static final WakeLockManager INSTANCE = new WakeLockManager();
    }

    public static WakeLockManager getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
