/*
 * Prints log entries to logcat and splits long ones so that no call exceeds 2000 characters.
 * ASSERT goes through Log.wtf and every other level through Log.println.
 */
package com.cytavel.android.component.logger.core;

import android.util.Log;

public final class AndroidLogger extends AbstractLogger {

    private static final int MAX_LOG_LENGTH = 2000;

    public AndroidLogger() {
        super();
    }

    @Override
    public void printLog(int level, String newTag, String newMessage, Throwable tr) {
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
            // Each line is cut into chunks of at most MAX_LOG_LENGTH, and the for loop's i++ steps
            // over the '\n', which is not printed. For example, 4500 characters with no newline
            // print as [0,2000), [2000,4000) and [4000,4500).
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
}
