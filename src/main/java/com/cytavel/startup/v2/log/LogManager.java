/*
 * Forwards log text to a Logcat-backed logger through one static instance. A static switch
 * silences both the instance method and debug, which also adds a fixed prefix.
 */
package com.cytavel.startup.v2.log;

public class LogManager implements Logger {

    static LogManager instance = new LogManager();

    Logger logger;

    private static boolean enabled = true;

    public LogManager() {
        this.logger = new LogcatLogger();
    }

    @Override
    public void log(String message) {
        if (!enabled) return;
        logger.log(message);
    }

    public static void debug(String msg) {
        if (!enabled) return;
        instance.log("[TaskManager]," + msg);
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
