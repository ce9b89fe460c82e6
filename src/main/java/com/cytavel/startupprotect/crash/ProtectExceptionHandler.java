/*
 * Default uncaught exception handler that reports each crash to the callback with the restart flag
 * set to false. A crash on the main thread is also checked for a Choreographer failure, and the
 * thread is kept alive by entering the safe looper. Errors on other threads are only reported.
 */
package com.cytavel.startupprotect.crash;

import android.os.Looper;

public class ProtectExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    CrashCallback crashCallback;

    ProtectExceptionHandler(CrashCallback crashCallback){
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.crashCallback = crashCallback;
    }

    public void setCrashCallback(CrashCallback crashCallback) {
        this.crashCallback = crashCallback;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        handleCrash(thread, error);
    }

    private void handleCrash(Thread thread, Throwable error) {
        // notify the caller first
        if (crashCallback != null) {
            crashCallback.onCrashWithFlag(thread, error, false);
        }

        if (thread == Looper.getMainLooper().getThread()) {
            // main thread process
            CrashGuard.reportChoreographerFailure(error);
            CrashGuard.runSafeLooper();
        }
    }
}
