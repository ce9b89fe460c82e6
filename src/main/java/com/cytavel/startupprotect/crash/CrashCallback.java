package com.cytavel.startupprotect.crash;

/**
 * Abstract callback invoked during the crash protection lifecycle.
 * The dispatch methods catch and print exceptions thrown by the callbacks
 * so that a failing callback does not cause further failures.
 */
public abstract class CrashCallback {

    protected abstract void onCrash(Thread thread, Throwable error);

    protected abstract void onSafeMode();

    protected abstract void onCrashWithFlag(Thread thread, Throwable error, Boolean isScheduleRestart);

    /**
     * Optional hook. CrashGuard calls it when Choreographer.doFrame is among the 20 outermost
     * frames of a crash.
     */
    protected void onChoreographerFailure(Throwable error) {
        // default: no-op
    }

    /**
     * The dispatch methods are final and package-private, so subclasses override only the on*
     * hooks. A throwing hook is printed, never rethrown.
     */
    final void dispatchCrashWithFlag(Thread thread, Throwable error, Boolean isScheduleRestart) {
        try {
            onCrashWithFlag(thread, error, isScheduleRestart);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    final void dispatchCrash(Thread thread, Throwable error) {
        try {
            onCrash(thread, error);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    final void dispatchSafeMode() {
        try {
            onSafeMode();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    final void dispatchChoreographerFailure(Throwable error) {
        try {
            onChoreographerFailure(error);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
