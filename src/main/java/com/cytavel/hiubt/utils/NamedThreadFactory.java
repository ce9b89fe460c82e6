/*
 * Thread factory that wraps another factory, the platform default unless one is given, and renames
 * the threads it creates so they share a prefix.
 */
package com.cytavel.hiubt.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    private String prefix;
    private ThreadFactory delegate;

    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
        this.delegate = Executors.defaultThreadFactory();
    }

    public NamedThreadFactory(String prefix, ThreadFactory delegate) {
        this.prefix = prefix;
        this.delegate = delegate;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = delegate.newThread(r);
        // Threads already named with the prefix keep their name; others become prefix, "_" and
        // thread id, so prefix "ubt" and id 42 give "ubt_42".
        if (!thread.getName().startsWith(prefix)) {
            thread.setName(prefix + "_" + thread.getId());
        }
        return thread;
    }

    public String getPrefix() {
        return prefix;
    }

}
