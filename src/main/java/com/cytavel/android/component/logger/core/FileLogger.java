/*
 * Sends log entries to a file instead of logcat, through a FileWriter created on the first write.
 * An entry is written when writeToFile is set, or when setDebug(true) was called and the level is
 * ERROR. Like any AbstractLogger, it writes nothing until setEnabled(true).
 */
package com.cytavel.android.component.logger.core;

import android.util.Log;

import java.util.Date;

// 只能写入文件
public class FileLogger extends AbstractLogger {
    private boolean showDebug;
    private boolean writeToFile;
    /**
     * Created lazily with double-checked locking; volatile so other threads see the fully built
     * object.
     */
    private volatile FileWriter writer;

    private final byte[] lock = new byte[0];
    private String filePath;

    @SuppressWarnings("unused")
    private FileLogger() {
    }

    public FileLogger(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void printLog(int level, String newTag, String newMessage, Throwable tr) {
        if (writeToFile
                || (showDebug && level == Log.ERROR)) { //当配置是 debug并且 方式的时error级别 就写入
            writeToFile(newTag, newMessage, null);
        }
    }

    private void writeToFile(String tag, String msg, Throwable e) {
        String formattedTime = formatDate(new Date());
        // filePath is read only when the writer is created, so calling setFilePath after the first
        // write does not move the output.
        if (writer == null) {
            synchronized (lock) {
                if (writer == null) {
                    // When reached through log, isEnabled() is true here, so the writer reports
                    // its own errors to logcat.
                    writer = new FileWriter(filePath, this.isEnabled());
                }
            }
        }
        writer.write(formattedTime + "" + tag + "" + msg + "");
        if (e != null) {
            writer.write(formattedTime + "" + e.getLocalizedMessage() + "");
            writer.write(
                formattedTime + "" + Log.getStackTraceString(e) + "");
        }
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
}
