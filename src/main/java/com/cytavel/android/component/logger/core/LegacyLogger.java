/*
 * Does in one class what AbstractLogger, AndroidLogger and FileLogger do together. Each level
 * method filters and formats a message and prints it to logcat in chunks under 2000 characters.
 * When configured, it also hands the message to a FileWriter that appends it to a file. configure
 * sets every flag at once and checks the path, while the setters change them one at a time with no
 * checks. A new instance is disabled.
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

@Deprecated
public class LegacyLogger implements Logger {
    private static final int MAX_LOG_LENGTH = 2000;
    /**
     * VERBOSE (2) is below DEBUG (3), so v(msg) and v(tag, msg) never print.
     */
    private static final int MIN_LEVEL = Log.DEBUG;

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
    private boolean showDebug;
    private boolean writeToFile;
    /**
     * Created on the first file write with double-checked locking; volatile so other threads see a
     * fully built writer.
     */
    private volatile FileWriter writer;

    private final byte[] lock = new byte[0];
    private String filePath;

    public LegacyLogger() {
    }

    public LegacyLogger(String tag) {
        this.tag = tag;
    }

    @Override
    public String getTag() {
        return tag;
    }

    /**
     * 初始化 内部会检测配置合法性 e. 如果启用了日志 则必须制定日志的文件路径 否则直接报错
     *
     * @param enabled 是否启用日志记录
     * @param showDebug 是否显示debug信息
     * @param filePath 日志的文件路径
     */
    public void configure(boolean enabled, boolean showDebug, String filePath) {
        // Leaves writeToFile and showStackTrace off, so file output happens only for ERROR entries
        // when showDebug is true.
        configure(enabled, false, false, showDebug, filePath);
    }

    /**
     * 初始化 内部会检测配置合法性 e. 如果启用了日志 则必须制定日志的文件路径 否则直接报错
     *
     * @param enabled 是否启用日志记录
     * @param writeToFile 在启用日志记录后,是否将日志写入文件
     * @param showStackTrace 是否在日志信息前添加代码运行至此的调用堆栈信息, 即在哪个类被哪个类, 在哪一行被哪个方法所调用
     * @param showDebug 是否显示debug信息
     * @param filePath 日志的文件路径
     */
    public void configure(boolean enabled, boolean writeToFile, boolean showStackTrace,
                          boolean showDebug, String filePath) {
        // The fields are assigned before the check, so configure(true, ..., null) throws after the
        // instance has already been enabled with a null path.
        this.enabled = enabled;
        this.writeToFile = writeToFile;
        this.showStackTrace = showStackTrace;
        this.showDebug = showDebug;
        this.filePath = filePath;
        if (enabled && filePath == null) {
            throw new IllegalArgumentException("请指定log的文件路径 logFilePath");
        }
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDebug() {
        return showDebug;
    }

    @Override
    public boolean isShowStackTrace() {
        return showStackTrace;
    }

    public boolean isWriteToFile() {
        return writeToFile;
    }

    /**
     * Adds the thread name and the file, line and method of the frame at depth 5 of the current
     * stack. That depth fits only the chain of level method, then log, then withStackTrace.
     */
    private String withStackTrace(String msg) {
        if (showStackTrace && !TextUtils.isEmpty(msg)) {
            StackTraceElement stack =
                    Thread.currentThread().getStackTrace()[5];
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
     * throwable is replaced by the trace text; with no throwable, nothing is logged. The entry
     * goes to logcat first, and then to the file when writeToFile is set, or when showDebug is set
     * and the level is ERROR.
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

        String newTag = defaultTag(tag);

        String newMessage = withStackTrace(msg);

        printLog(level, newTag, newMessage, tr);
        if (writeToFile
                || (showDebug && level == Log.ERROR)) { //当配置是 debug并且 方式的时error级别 就写入
            // Only the tag and message reach the file; when msg was empty, the message already
            // holds the trace text.
            writeToFile(newTag, newMessage, null);
        }
    }

    private void printLog(int level, String newTag, String newMessage, Throwable tr) {
        // A message of exactly 2000 characters takes the splitting path.
        if (newMessage.length() < MAX_LOG_LENGTH) {
            if (level == Log.ASSERT) {
                Log.wtf(newTag, newMessage);
            } else {
                Log.println(level, newTag, newMessage);
            }
            return;
        }

        // Split by line, then ensure each line can fit into Log's maximum length.
        for (int i = 0, length = newMessage.length(); i < length; i++) {
            // Each line is cut into chunks of at most MAX_LOG_LENGTH, and the for loop's i++ skips
            // the '\n'. For example, 4500 characters with no newline print as [0,2000),
            // [2000,4000) and [4000,4500).
            int newline = newMessage.indexOf('\n', i);
            newline = newline != -1 ? newline : length;
            do {
                int end = Math.min(newline, i + MAX_LOG_LENGTH);
                String part = newMessage.substring(i, end);
                if (level == Log.ASSERT) {
                    Log.wtf(newTag, part);
                } else {
                    Log.println(level, newTag, part);
                }
                i = end;
            } while (i < newline);
        }
    }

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

    /**
     * filePath is read only when the writer is created, so calling setFilePath after the first
     * file write does not change where output goes. Each entry is the time, tag and message,
     * separated by runs of spaces.
     */
    private void writeToFile(String tag, String msg, Throwable e) {
        String formattedTime = formatDate(new Date());
        if (writer == null) {
            synchronized (lock) {
                if (writer == null) {
                    // isEnabled() is true on this path because log returns early when disabled, so
                    // the writer reports its own errors to logcat.
                    writer = new FileWriter(filePath, this.isEnabled());
                }
            }
        }
        writer.write(formattedTime + "       " + tag + "       " + msg + "\n");
        if (e != null) {
            writer.write(formattedTime + "       " + e.getLocalizedMessage() + "\n");
            writer.write(formattedTime + "       " + Log.getStackTraceString(e) + "\n");
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setShowStackTrace(boolean showStackTrace) {
        this.showStackTrace = showStackTrace;
    }

    public void setWriteToFile(boolean writeToFile) {
        this.writeToFile = writeToFile;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setDebug(boolean showDebug) {
        this.showDebug = showDebug;
    }

    /**
     * A null or empty tag falls back to the instance tag.
     */
    private String defaultTag(String tag) {
        return TextUtils.isEmpty(tag) ? getTag() : tag;
    }

    private static synchronized String formatDate(Date date) {
        return DATE_FORMAT.get().format(date);
    }

    private static boolean isLoggable(int level) {
        return level >= MIN_LEVEL;
    }

    /**
     * Always false, so LoggerManager.setEnabled switches this logger too.
     */
    @Override
    public boolean isFileLogging() {
        return false;
    }
}
