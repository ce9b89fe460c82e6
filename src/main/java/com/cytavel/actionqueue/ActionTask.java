/*
 * Pairs a Runnable with an int priority that PriorityActionQueue uses to order tasks, higher
 * values first.
 */
package com.cytavel.actionqueue;

/**
 * A runnable with a priority clamped to [MIN_PRIORITY, MAX_PRIORITY].
 */
public class ActionTask {

    public static final int MIN_PRIORITY = 1;
    public static final int DEFAULT_PRIORITY = 5;
    public static final int MAX_PRIORITY = 10;


    public ActionTask(Runnable runnable, int priority) {
        // Example: a requested priority of 15 becomes 10, and 0 becomes 1.
        priority = Math.min(MAX_PRIORITY, priority);
        priority = Math.max(MIN_PRIORITY, priority);
        this.priority = priority;
        this.runnable = runnable;
    }

    public ActionTask(Runnable runnable) {
        this(runnable, DEFAULT_PRIORITY);
    }

    /**
     * Field initializers run before the constructor body, so the constructor's clamped value
     * always replaces this default.
     */
    private int priority = DEFAULT_PRIORITY;

    public int getPriority() {
        return priority;
    }

    /**
     * Unlike the constructor, this stores the value exactly as given, without clamping.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    private Runnable runnable;

    public Runnable getRunnable() {
        return runnable;
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }
}
