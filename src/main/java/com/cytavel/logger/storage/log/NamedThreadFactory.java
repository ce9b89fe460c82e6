/*
 * Wraps another thread factory and renames each new thread to the prefix plus its thread id unless
 * its name already starts with the prefix. The one-argument constructor wraps the JDK default
 * factory.
 */
package com.cytavel.logger.storage.log;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

    private ThreadFactory delegate;

    private String namePrefix;

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
        this.delegate = Executors.defaultThreadFactory();
    }

    public NamedThreadFactory(String namePrefix, ThreadFactory delegate) {
        this.namePrefix = namePrefix;
        this.delegate = delegate;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread res = this.delegate.newThread(r);
        // Example: with prefix HiLogExecutor, a default thread named pool-1-thread-1 with id 12
        // becomes HiLogExecutor_12.
        if (!res.getName().startsWith(this.namePrefix)) {
            res.setName(this.namePrefix + "_" + res.getId());
        }
        return res;
    }

    public String getNamePrefix() {
        return this.namePrefix;
    }
}
