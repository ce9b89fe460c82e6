/*
 * Wraps a CountDownLatch so a task can wait for a fixed number of signals. await returns at once
 * when the count is already zero, and an interrupt ends the wait early.
 */
package com.cytavel.startup.v2.task.impl;

import com.cytavel.startup.v2.task.inter.Waitable;

import java.util.concurrent.CountDownLatch;

public class  TaskLatch implements Waitable {
    private CountDownLatch latch;

    public TaskLatch(int pendingCount){
        latch = new CountDownLatch(pendingCount);
    }

    @Override
    public void signal() {
        latch.countDown();
    }

    @Override
    public void await() {
        if (latch.getCount() <= 0) {
            return;
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
