/*
 * Plain constants without fields; nothing here picks the thread itself.
 */
package com.cytavel.startup.v2.task;

/**
 * The thread a task node runs on: the main thread, a background thread, or whichever is free.
 */
public enum ThreadMode {
    MAIN, ASYNC, ANY
}
