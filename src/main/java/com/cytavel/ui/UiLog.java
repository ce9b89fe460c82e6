/*
 * Static logging front that forwards each call, unchanged, to one shared LogDelegate; while no
 * delegate is set every call is dropped.
 */
package com.cytavel.ui;

public class UiLog {
    /**
     * Shared by every caller; setDelegate replaces it, and passing null turns all logging off.
     */
    private static LogDelegate delegate;

    public static void setDelegate(LogDelegate delegate) {
        UiLog.delegate = delegate;
    }

    public static void verbose(String tag, String content, Object... args) {
        if (delegate != null) {
            delegate.verbose(tag, content, args);
        }
    }


    public static void debug(String tag, String content, Object... args) {
        if (delegate != null) {
            delegate.debug(tag, content, args);
        }
    }

    public static void info(String tag, String content, Object... args) {
        if (delegate != null) {
            delegate.info(tag, content, args);
        }
    }

    public static void warning(String tag, String content, Object... args) {
        if (delegate != null) {
            delegate.warning(tag, content, args);
        }
    }

    /**
     * Takes the throwable before the message, unlike the other levels, and passes both through as
     * given.
     */
    public static void error(String tag, Throwable throwable, String content,Object... args) {
        if (delegate != null) {
            delegate.error(tag, throwable, content, args);
        }
    }

    /**
     * Receives the tag, the content and the raw args; UiLog does no formatting, so how args fill
     * content is up to the implementation.
     */
    public interface LogDelegate {
        void verbose(String tag, String content, Object... args);

        void debug(String tag, String content, Object... args);

        void info(String tag, String content, Object... args);

        void warning(String tag, String content, Object... args);

        void error(String tag, Throwable throwable, String content,Object... args);
    }
}
