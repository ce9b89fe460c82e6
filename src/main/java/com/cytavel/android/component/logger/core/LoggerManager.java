/*
 * Passes each static log call on to every registered Logger. The list starts with one
 * AndroidLogger, which stays silent until setEnabled(true) because loggers start disabled. Adding,
 * removing and lookup lock the list. The log methods iterate it without the lock, which works
 * because a CopyOnWriteArrayList iterates over a snapshot, so a logger added during a call can
 * miss that call.
 */
package com.cytavel.android.component.logger.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LoggerManager {

    /**
     * setEnabled stores this and isEnabled reads it, but the log methods never check it.
     */
    private static boolean enabled = true;

    private static final List<Logger> loggers = new CopyOnWriteArrayList<>();

    static {
        addLogger(new AndroidLogger());
    }

    public static void addLogger(Logger logger) {
        // The lock makes the contains check and the add a single step, so two threads cannot
        // register the same logger twice; loggers are compared with equals.
        synchronized (loggers) {
            if (loggers.contains(logger)) {
                return; // already
            }
            loggers.add(logger);
        }
    }

    public static boolean removeLogger(Logger logger) {
        synchronized (loggers) {
            return loggers.remove(logger);
        }
    }

    /**
     * Matches only the exact runtime class and returns the first match, so asking for a superclass
     * such as AbstractLogger returns null.
     */
    public static Logger getLogger(Class<? extends Logger> clazz) {
        synchronized (loggers) {
            for (Logger logger : loggers) {
                if (logger.getClass() == clazz) {
                    return logger;
                }
            }
            return null;
        }
    }

    public static String getTag() {
        return "HiLogger";
    }

    /**
     * The other one-argument methods pass getTag() ("HiLogger"), but this one leaves the tag to
     * each logger, so an AbstractLogger uses its own tag, "HLLogger" by default.
     */
    public static void v(String msg) {
        for (Logger logger : loggers) {
            logger.v(msg);
        }
    }

    public static void v(String tag, String msg) {
        for (Logger logger : loggers) {
            logger.v(tag, msg);
        }
    }

    public static void d(String msg) {
        for (Logger logger : loggers) {
            logger.d(getTag(), msg);
        }
    }

    public static void d(String tag, String msg) {
        for (Logger logger : loggers) {
            logger.d(tag, msg);
        }
    }

    public static void v(String msg, Throwable t) {
        for (Logger logger : loggers) {
            logger.v(getTag(), msg, t);
        }
    }

    public static void v(String tag, String msg, Throwable t) {
        for (Logger logger : loggers) {
            logger.v(tag, msg, t);
        }
    }

    public static void i(String msg) {
        for (Logger logger : loggers) {
            logger.i(getTag(), msg);
        }
    }

    public static void i(String tag, String msg) {
        for (Logger logger : loggers) {
            logger.i(tag, msg);
        }
    }

    public static void w(String msg) {
        for (Logger logger : loggers) {
            logger.w(getTag(), msg);
        }
    }

    public static void w(String tag, String msg) {
        for (Logger logger : loggers) {
            logger.w(tag, msg);
        }
    }

    public static void w(String msg, Throwable e) {
        for (Logger logger : loggers) {
            logger.w(getTag(), msg, e);
        }
    }

    public static void w(String tag, String msg, Throwable e) {
        for (Logger logger : loggers) {
            logger.w(tag, msg, e);
        }
    }

    public static void e(String msg) {
        for (Logger logger : loggers) {
            logger.e(getTag(), msg);
        }
    }

    public static void e(String tag, String msg) {
        for (Logger logger : loggers) {
            logger.e(tag, msg);
        }
    }

    public static void i(String msg, Throwable e) {
        for (Logger logger : loggers) {
            logger.i(getTag(), msg, e);
        }
    }

    public static void i(String tag, String msg, Throwable e) {
        for (Logger logger : loggers) {
            logger.i(tag, msg, e);
        }
    }

    /** Same as i(tag, msg). */
    public static void log(String tag, String msg) {
        i(tag, msg);
    }

    /** Same as d(tag, msg). */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    /** Same as w(tag, msg). */
    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    /** Same as e(tag, msg). */
    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    /** e(tag, ...) with the throwable's stack trace as the message. */
    public static void error(String tag, Throwable t) {
        // The trace text becomes the message; for a null throwable Log.getStackTraceString gives
        // an empty string, which the loggers drop.
        e(tag, android.util.Log.getStackTraceString(t));
    }

    /**
     * Loggers that report isFileLogging are skipped; AbstractLogger and LegacyLogger report false,
     * so they are switched.
     */
    public static void setEnabled(boolean enabled) {
        LoggerManager.enabled = enabled;
        for (Logger logger : loggers) {
            if (logger.isFileLogging()) {
                continue;
            }
            logger.setEnabled(enabled);
        }
    }

    /**
     * Applies to every registered logger, file loggers included.
     */
    public static void setShowStackTrace(boolean showStackTrace) {
        for (Logger logger : loggers) {
            logger.setShowStackTrace(showStackTrace);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
