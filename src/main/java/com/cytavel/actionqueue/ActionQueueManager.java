/*
 * Process-wide registry of named action queues, keyed by trigger name. Posting a task creates the
 * PriorityActionQueue for that name on first use and adds the task to it. drainQueue, which
 * NamedTrigger.trigger calls, starts running that queue's tasks. setConfig stores the config and
 * pushes it to every existing queue, and queues created later receive it when they are made. A
 * queue with no config only collects tasks.
 */
package com.cytavel.actionqueue;

import com.cytavel.actionqueue.queue.ActionQueue;
import com.cytavel.actionqueue.queue.PriorityActionQueue;
import com.cytavel.actionqueue.trigger.AfterHomeFinishTrigger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ActionQueueManager {
    private static ActionQueueManager instance = new ActionQueueManager();
    private ConcurrentMap<String, ActionQueue> queues = new ConcurrentHashMap<>();
    private ActionQueueConfig config;

    private ActionQueueManager() {

    }

    public static ActionQueueManager getInstance() {
        return instance;
    }

    public synchronized void setConfig(ActionQueueConfig config) {
        this.config = config;
        for (ActionQueue queue : queues.values()) {
            queue.configure(config);
        }
    }

    public void postAfterHomeFinish(Runnable runnable) {
        enqueue(AfterHomeFinishTrigger.NAME, new ActionTask(runnable));
    }

    public void postAfterHomeFinish(ActionTask task) {
        enqueue(AfterHomeFinishTrigger.NAME, task);
    }

    /**
     * Synchronized on the same lock as setConfig, so a queue created here cannot miss a config set
     * at the same moment.
     */
    private synchronized void enqueue(String queueName, ActionTask task) {
        ActionQueue actionQueue = queues.get(queueName);
        if (actionQueue == null) {
            actionQueue = new PriorityActionQueue(queueName);
            if (config != null) {
                actionQueue.configure(config);
            }
            queues.put(queueName, actionQueue);
        }
        actionQueue.enqueue(task);
    }

    /**
     * Names with no queue are ignored, so firing a trigger before anything was posted under its
     * name does nothing.
     */
    void drainQueue(String queueName) {
        ActionQueue actionQueue = queues.get(queueName);
        if (actionQueue != null) {
            actionQueue.drain();
        }
    }
}
