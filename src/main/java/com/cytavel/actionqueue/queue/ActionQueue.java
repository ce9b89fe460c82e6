/*
 * Contract for a named task queue: configure it, add runnables or tasks, then drain it to run
 * them.
 */
package com.cytavel.actionqueue.queue;

import com.cytavel.actionqueue.ActionQueueConfig;
import com.cytavel.actionqueue.ActionTask;

public interface ActionQueue {
    String getName();

    void configure(ActionQueueConfig config);

    void enqueue(Runnable runnable);

    void enqueue(ActionTask actionTask);

    void drain();
}
