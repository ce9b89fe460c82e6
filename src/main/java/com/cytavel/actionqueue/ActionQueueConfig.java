/*
 * Carries the executor and worker count that each PriorityActionQueue reads in configure.
 * ConfigBuilder collects both values, and build copies them into a new config.
 */
package com.cytavel.actionqueue;

import java.util.concurrent.Executor;

public class ActionQueueConfig {
    Executor executor;
    int threadCount;

    public static ConfigBuilder builder() {
        return new ConfigBuilder();
    }

    public Executor getExecutor() {
        return executor;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public static final class ConfigBuilder {
        Executor executor;
        /**
         * If never set this stays 0, and a queue configured with 0 submits no workers when
         * drained.
         */
        int threadCount;

        public ConfigBuilder executor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public ConfigBuilder threadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }


        /**
         * Each call makes a separate config, so changing the builder afterwards leaves configs
         * already built as they were.
         */
        public ActionQueueConfig build() {
            ActionQueueConfig config = new ActionQueueConfig();
            config.executor = this.executor;
            config.threadCount = this.threadCount;
            return config;
        }
    }
}
