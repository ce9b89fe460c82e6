/*
 * Implements the level methods of Logger once and funnels every v/d/i/w/e call into a private log
 * method. That method filters the call, fills in defaults and can prefix caller details before
 * passing the text to the subclass's printLog. Instances start disabled, so nothing reaches
 * printLog until setEnabled(true) is called. The level threshold, stack depth and date formatter
 * are shared statics, while the two flags belong to each instance.
 */
package com.cytavel.android.component.logger.core;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class AbstractLogger implements Logger {
    /**
     * Levels below this are dropped in log, so the VERBOSE calls never print: Log.VERBOSE is 2 and
     * Log.DEBUG is 3.
     */
    private static final int MIN_LEVEL = Log.DEBUG;
    /**
     * This depth into the current thread's stack fits only the chain of level method, then log,
     * then withStackTrace.
     */
    private static int STACK_INDEX = 5;
    /**
     * Each thread gets its own formatter, because SimpleDateFormat keeps mutable state while
     * formatting.
     */
    private static final ThreadLocal<DateFormat> DATE_FORMAT =
            new ThreadLocal<DateFormat>() {
                @Override
                protected DateFormat initialValue() {
                    return createFormat();
                }

                protected DateFormat createFormat() {
                    return new SimpleDateFormat("", Locale.getDefault());
                }
            };
    private String tag = "HLLogger";
    private boolean enabled;
    private boolean showStackTrace;

    public AbstractLogger() {
    }

    public AbstractLogger(String tag) {
        this.tag = tag;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public boolean isFileLogging() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isShowStackTrace() {
        return showStackTrace;
    }

    /**
     * When showStackTrace is set, adds the thread name and the file, line and method of the frame
     * at STACK_INDEX; empty messages come back unchanged. Calling through another wrapper, such as
     * LoggerManager, adds a frame and shifts which one is reported.
     */
    private String withStackTrace(String msg) {
        if (showStackTrace && !TextUtils.isEmpty(msg)) {
            StackTraceElement stack =
                Thread.currentThread().getStackTrace()[STACK_INDEX];
            msg = "" + Thread.currentThread().getName() + ": " + stack.getFileName() + ": " + stack
                .getLineNumber() + ": " + stack.getMethodName() + "" + msg;
        }
        return msg;
    }

    @Override
    public void v(String msg) {
        log(Log.VERBOSE, getTag(), msg, null);
    }

    @Override
    public void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    @Override
    public void d(String msg) {
        log(Log.DEBUG, getTag(), msg, null);
    }

    @Override
    public void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    /**
     * With a throwable, v logs at DEBUG.
     */
    @Override
    public void v(String msg, Throwable t) {
        log(Log.DEBUG, getTag(), msg, t);
    }

    @Override
    public void v(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    @Override
    public void i(String msg) {
        log(Log.INFO, getTag(), msg, null);
    }

    @Override
    public void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    @Override
    public void w(String msg) {
        log(Log.WARN, getTag(), msg, null);
    }

    @Override
    public void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    @Override
    public void w(String msg, Throwable e) {
        log(Log.WARN, getTag(), msg, e);
    }

    @Override
    public void w(String tag, String msg, Throwable e) {
        log(Log.WARN, tag, msg, e);
    }

    @Override
    public void e(String msg) {
        log(Log.ERROR, getTag(), msg, null);
    }

    @Override
    public void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    /**
     * With a throwable, i logs at ERROR.
     */
    @Override
    public void i(String msg, Throwable e) {
        log(Log.ERROR, getTag(), msg, e);
    }

    @Override
    public void i(String tag, String msg, Throwable e) {
        log(Log.ERROR, tag, msg, e);
    }

    /**
     * Checks run in order: disabled, below DEBUG, then empty message. An empty message with a
     * throwable is replaced by the throwable's trace text, so w("", ex) still prints. An empty
     * message with no throwable prints nothing. The throwable is passed to printLog alongside the
     * message.
     */
    private void log(int level, String tag, String msg, Throwable tr) {
        if (!enabled) {
            return;
        }

        if (!isLoggable(level)) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            if (tr == null) {
                return;
            }
            msg = stackTraceToString(tr);
        }

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // A null or empty tag falls back to getTag().
        String newTag = defaultTag(tag);

        String newMessage = withStackTrace(msg);

        printLog(level, newTag, newMessage, tr);
    }

    /**
     * Called only while enabled, at DEBUG or above, and always with a non-empty message and tag.
     */
    protected abstract void printLog(int level, String newTag, String newMessage, Throwable tr);

    /**
     * Writes the localized message, if there is one, on its own line, followed by the full printed
     * trace.
     */
    private static String stackTraceToString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        if (!TextUtils.isEmpty(tr.getLocalizedMessage())) {
            pw.println(tr.getLocalizedMessage());
        }
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setShowStackTrace(boolean showStackTrace) {
        this.showStackTrace = showStackTrace;
    }

    private String defaultTag(String tag) {
        return TextUtils.isEmpty(tag) ? getTag() : tag;
    }

    /**
     * Formats with the calling thread's own formatter.
     */
    protected static synchronized String formatDate(Date date) {
        return DATE_FORMAT.get().format(date);
    }

    private static boolean isLoggable(int level) {
        return level >= MIN_LEVEL;
    }

}
