/*
 * Keeps the app running after exceptions thrown while the main thread handles lifecycle messages.
 * init runs once: it prepares reflection, picks a recovery handler by API level, replaces the
 * Handler.Callback of ActivityThread's main handler, and installs a default uncaught exception
 * handler unless configuration turns it off. When a guarded message throws, the recovery handler
 * acts on that message and the callback is told. On the first such failure the main thread enters
 * runSafeLooper, which never returns and restarts Looper.loop after each escaped exception.
 */
package com.cytavel.startupprotect.crash;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cytavel.startupprotect.crash.hook.Api25MessageHook;
import com.cytavel.startupprotect.crash.hook.Api26MessageHook;
import com.cytavel.startupprotect.crash.hook.LaunchMessageHandler;
import com.cytavel.startupprotect.crash.hook.ServiceActivityFinisher;
import com.cytavel.startupprotect.crash.hook.TokenActivityFinisher;
import com.cytavel.startupprotect.crash.hook.TokenBooleanActivityFinisher;
import com.cytavel.startupprotect.protection.StartupProtectConfig;
import com.cytavel.startupprotect.protection.StartupProtectionManager;
import com.cytavel.startupprotect.reflection.Reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * CrashGuard — Main Thread Crash Protection & Safe Mode
 *
 * <p>Installs an UncaughtExceptionHandler and a Handler.Callback on the main thread's
 * ActivityThread handler. Exceptions thrown while handling selected lifecycle messages are
 * caught, passed to the API-specific message handler and reported to the callback; the main
 * looper is then kept running in "safe mode".
 */
public final class CrashGuard {

    /**
     * Set before the message handler is replaced, so a second init returns at once even if that
     * replacement failed.
     */
    private static boolean initialized;
    private static ProtectExceptionHandler uncaughtHandler;
    private static CrashCallback callback;
    private static LaunchMessageHandler hook;
    /**
     * Set once by runSafeLooper and never cleared. Later errors are reported through dispatchCrash
     * without starting another loop.
     */
    private static boolean safeMode;

    private CrashGuard() {}

    public static void init(Context context, final CrashCallback crashCallback) {
        if (initialized) {
            return;
        }
        try {
            // A reflection failure is only printed, so init still goes on to install the handlers.
            Reflection.init(context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        initialized = true;
        callback = crashCallback;

        installMessageHooks();
        // A handler left by an earlier direct installUncaughtHandler call is pointed at the new
        // callback before a fresh one replaces it as default.
        if (uncaughtHandler != null) {
            uncaughtHandler.setCrashCallback(callback);
        }
        installUncaughtHandler();
    }

    /**
     * Picks the lifecycle message handler for the running API level,
     * then hooks the main thread handler.
     */
    private static void installMessageHooks() {
        // Example: SDK 27 skips this branch and gets Api26MessageHook, while SDK 24 and 25 share
        // Api25MessageHook.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            hook = new ServiceActivityFinisher();
        }
        else if (Build.VERSION.SDK_INT >= 26) {
            hook = new Api26MessageHook();
        }
        else if (Build.VERSION.SDK_INT == 25 || Build.VERSION.SDK_INT == 24) {
            hook = new Api25MessageHook();
        }
        else if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 23) {
            hook = new TokenBooleanActivityFinisher();
        }
        else if (Build.VERSION.SDK_INT >= 15 && Build.VERSION.SDK_INT <= 20) {
            hook = new TokenActivityFinisher();
        }
        // below 15: same handler as 15–20
        else if (Build.VERSION.SDK_INT < 15) {
            hook = new TokenActivityFinisher();
        }

        try {
            // Failures are printed and init continues, so the uncaught handler is still installed
            // even when the main handler could not be changed.
            hookHandlerCallback();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Replaces ActivityThread.mH's Handler.Callback. Guarded messages are handled by mH
     * inside a try-catch and consumed (return true); all others fall through to mH.
     */
    private static void hookHandlerCallback() throws Exception {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod =
                    activityThreadClass.getDeclaredMethod("currentActivityThread");
            Object activityThread = currentActivityThreadMethod.invoke(null);

            Field mHField = activityThreadClass.getDeclaredField("mH");
            mHField.setAccessible(true);
            // mH is final so the callback below can call its handleMessage directly. Returning
            // false hands a message back to Handler's normal dispatch into mH.
            final Handler mH = (Handler) mHField.get(activityThread);

            Field mCallbackField = Handler.class.getDeclaredField("mCallback");
            mCallbackField.setAccessible(true);
            // Setting mCallback replaces any callback already on mH, which is then no longer
            // called.
            mCallbackField.set(mH, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // API 28+: only message 159 is guarded
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (message.what == 159) {
                            try {
                                mH.handleMessage(message);
                            } catch (Throwable throwable) {
                                // Recovery runs before dispatchError because dispatchError may
                                // enter runSafeLooper and not return.
                                hook.handleLaunchActivity(message);
                                dispatchError(throwable);
                            }
                            // Returning true stops Handler from passing the same message to
                            // handleMessage a second time.
                            return true;
                        }
                        return false;
                    }

                    // below API 28: each guarded message has its own recovery step
                    switch (message.what) {
                        // Codes 101 and 102 share the stop recovery step; 109 has no recovery step
                        // and is only reported.
                        case 100:
                            try {
                                mH.handleMessage(message);
                            } catch (Throwable throwable) {
                                hook.handleLaunchActivity(message);
                                dispatchError(throwable);
                            }
                            return true;
                        case 101:
                            try {
                                mH.handleMessage(message);
                            } catch (Throwable throwable) {
                                hook.handleStopActivity(message);
                                dispatchError(throwable);
                            }
                            return true;
                        case 102:
                            try {
                                mH.handleMessage(message);
                            } catch (Throwable throwable) {
                                hook.handleStopActivity(message);
                                dispatchError(throwable);
                            }
                            return true;
                        case 104:
                            try {
                                mH.handleMessage(message);
                            } catch (Throwable throwable) {
                                hook.handleDestroyActivity(message);
                                dispatchError(throwable);
                            }
                            return true;
                        case 107:
                            try {
                                mH.handleMessage(message);
                            } catch (Throwable throwable) {
                                hook.handlePauseActivity(message);
                                dispatchError(throwable);
                            }
                            return true;
                        case 109:
                            try {
                                mH.handleMessage(message);
                            } catch (Throwable throwable) {
                                dispatchError(throwable);
                            }
                            return true;
                        default:
                            // Codes not listed reach mH's own handleMessage unchanged.
                            return false;
                    }
                }
            });
        } catch (Exception ex) {
            // If reflection fails, mH keeps its previous callback and init continues.
            ex.printStackTrace();
        }
    }

    private static void dispatchError(Throwable throwable) {
        if (callback == null) {
            return;
        }
        // In safe mode, runSafeLooper is already lower in this stack. So only the crash is
        // reported, and returning lets that loop go on.
        if (isSafeMode()) {
            callback.dispatchCrash(Looper.getMainLooper().getThread(), throwable);
            return;
        }
        // The true flag reports that safe mode is about to start. runSafeLooper then never
        // returns, so this handler frame stays on the stack.
        callback.dispatchCrashWithFlag(Looper.getMainLooper().getThread(), throwable, true);
        runSafeLooper();
    }

    public static boolean isSafeMode() {
        return safeMode;
    }

    /**
     * Enters safe mode and keeps the main looper running; every exception that escapes
     * Looper.loop() is reported and the loop is started again.
     */
    static void runSafeLooper() {
        safeMode = true;
        if (callback != null) {
            callback.dispatchSafeMode();
        }
        // Loop infinitely, catching exceptions and reporting them
        while (true) {
            try {
                // Each throwable that escapes the loop is checked for a Choreographer failure and
                // reported as a crash, then the loop is entered again.
                Looper.loop();
            } catch (Throwable throwable) {
                reportChoreographerFailure(throwable);
                if (callback != null) {
                    callback.dispatchCrash(Looper.getMainLooper().getThread(), throwable);
                }
            }
        }
    }

    /**
     * Reports the throwable separately when Choreographer.doFrame appears among the
     * 20 outermost frames of its stack trace.
     */
    static void reportChoreographerFailure(Throwable throwable) {
        if (throwable == null || callback == null) {
            return;
        }
        StackTraceElement[] elements = throwable.getStackTrace();
        if (elements == null) {
            return;
        }
        // Walks from the last element, the outermost frame, inward. Example: with 30 frames, i
        // runs from 29 down to 10; at i = 9, 30 - 9 = 21 exceeds 20 and the scan stops.
        for (int i = elements.length - 1; i > -1; i--) {
            // only the 20 outermost frames are checked
            if (elements.length - i > 20) {
                return;
            }
            StackTraceElement element = elements[i];
            // Class, file and method name must all match, so a frame without a file name never
            // matches.
            if ("android.view.Choreographer".equals(element.getClassName())
                    && "Choreographer.java".equals(element.getFileName())
                    && "doFrame".equals(element.getMethodName())) {
                callback.dispatchChoreographerFailure(throwable);
                return;
            }
        }
    }

    /**
     * Records the Activity's token so a later crash can be matched to it.
     */
    public static void trackActivity(Activity activity) {
        if (!initialized) {
            return;
        }
        // Calls made before init are ignored, so no token is recorded.
        CrashRecovery.recordActivityToken(activity);
    }

    /**
     * Installs the uncaught exception handler unless the switch or the config disables it.
     */
    public static void installUncaughtHandler() {
        // The stored switch defaults to true, so a missing key keeps protection on. It is
        // consulted only once the config has loaded.
        if (StartupProtectionManager.isConfigLoaded()) {
            boolean protectSwitch = StartupProtectionManager
                    .getConfigStore()
                    .getBoolean("OPEN_AUTO_FIX_PROTECT_SWITCH", true);
            if (!protectSwitch) {
                return;
            }
        }
        if (!StartupProtectConfig.INSTANCE.isAutoProtectionEnabled()) {
            return;
        }
        // The new handler captures the current default handler in its constructor, before this
        // call replaces it.
        uncaughtHandler = new ProtectExceptionHandler(callback);
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
    }
}
