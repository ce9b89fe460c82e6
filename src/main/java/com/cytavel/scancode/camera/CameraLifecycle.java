/*
 * A process-wide flag: onOpened and onClosed set it, and isOpened reads it.
 */
package com.cytavel.scancode.camera;

/**
 * Whether the scan camera is open now: CameraManager reports each open and close.
 */
final class CameraLifecycle {

    /**
     * Volatile, so a change made on one thread is seen by isOpened on any other.
     */
    private static volatile boolean opened;

    private CameraLifecycle() {
    }

    static void onOpened() {
        opened = true;
    }

    static void onClosed() {
        opened = false;
    }

    static boolean isOpened() {
        return opened;
    }
}
