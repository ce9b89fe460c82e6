/*
 * Holds pending ActionTasks in a priority queue and runs them, highest priority first, on workers
 * submitted to the configured executor. Tasks can be added at any time, but drain does nothing
 * until configure has run. Each drain submits threadCount workers at once, and each worker keeps
 * polling until the queue looks empty. activeWorkers counts the workers still running. When the
 * last one finishes with tasks still left, it drains again, and enqueue also starts draining once
 * that count is back at zero.
 */
package com.cytavel.actionqueue.queue;

import com.cytavel.actionqueue.ActionQueueConfig;
import com.cytavel.actionqueue.ActionTask;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityActionQueue implements ActionQueue {

    private final String name;
    private final BlockingQueue<ActionTask> pending;
    private Executor executor;
    private int threadCount;
    private boolean configured = false;
    /**
     * Starts at -1, which marks the state before any worker has run. drain moves it to 1 or
     * above when it submits workers, and finished workers count it back down.
     */
    private AtomicInteger activeWorkers = new AtomicInteger(-1);

    public PriorityActionQueue(String name) {
        this.name = name;
        // Descending order: for priorities 10 and 5 the comparator gives 5 - 10 = -5, so the
        // priority-10 task is polled first.
        pending = new PriorityBlockingQueue<>(32, new Comparator<ActionTask>() {
            @Override
            public int compare(ActionTask o1, ActionTask o2) {
                return o2.getPriority() - o1.getPriority();
            }
        });
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void configure(ActionQueueConfig config) {
        this.executor = config.getExecutor();
        this.threadCount = config.getThreadCount();
        this.configured = true;
    }


    @Override
    public void enqueue(Runnable runnable) {
        enqueue(new ActionTask(runnable));
    }

    @Override
    public synchronized void enqueue(ActionTask actionTask) {
        if (actionTask != null) {
            pending.offer(actionTask);
        }
        // compareAndSet(0, 0) only tests for zero, so this drains only after an earlier run has
        // finished. At the initial -1 nothing starts, and the first drain has to come from a
        // trigger.
        if (activeWorkers.compareAndSet(0, 0)) {
            drain();
        }
    }

    @Override
    public synchronized void drain() {
        if (!configured || activeWorkers.get() > 0 || pending.isEmpty()) {
            return;
        }
        // With a count of 0 or less, no worker is submitted and activeWorkers keeps its value.
        if (threadCount > 0) {
            activeWorkers.set(threadCount);
        }
        for (int i = 0; i < threadCount; i++) {
            Runnable worker = new Runnable() {
                @Override
                public void run() {
                    // drain raised the count for this worker before submitting it.
                    for (; ; ) {
                        try {
                            while (!pending.isEmpty()) {
                                ActionTask task = pending.poll(3, TimeUnit.SECONDS);
                                task.getRunnable().run();
                            }
                            // Reached only once the queue is seen empty. An exception from a task
                            // is printed and the outer loop resumes polling, so one failing task
                            // does not stop the worker.
                            break;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The worker that brings the count to zero drains again if tasks arrived while
                    // the workers were finishing.
                    if (activeWorkers.decrementAndGet() == 0 && !pending.isEmpty()) {
                        drain();
                    }
                }
            };
            // drain returns right after submitting. The tasks run on whatever threads the executor
            // provides.
            executor.execute(worker);
        }
    }
}
