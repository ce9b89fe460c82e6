/*
 * Turns each tag and content pair into one UTF-8 byte record, writes it whole to the named store,
 * and flushes that store on request. Both methods look the store up by name on every call and
 * swallow only IllegalStateException.
 */
package com.cytavel.logger.fetcher;

import com.cytavel.hlog.HLogManager;

import java.nio.charset.StandardCharsets;

/**
 * Keeps diagnostic text (crash dumps, window stacks) for a later log fetch: each entry is stored
 * as "tag\ncontent" in the HLogManager store "hellolog"; sync seals what was written so far.
 * Entries are dropped while HLogManager has not been initialised.
 */
public class HelloLogFetcher {

    private static final String STORE = "hellolog";

    public static void log(String tag, String content) {
        if (tag == null || content == null) {
            return;
        }
        try {
            // For example, tag "crash" with content "x" writes the 7 bytes of "crash\nx".
            byte[] bytes = (tag + "\n" + content).getBytes(StandardCharsets.UTF_8);
            HLogManager.getInstance(STORE).write(bytes, 0, bytes.length);
        } catch (IllegalStateException notInitialised) {
            // no log store in this process yet
        }
    }

    public static void sync() {
        try {
            HLogManager.getInstance(STORE).flush();
        } catch (IllegalStateException notInitialised) {
            // no log store in this process yet
        }
    }
}
