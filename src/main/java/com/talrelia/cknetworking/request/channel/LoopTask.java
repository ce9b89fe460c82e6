/*
 * Base for worker loops that call doWork repeatedly until requestStop and wait on a private lock
 * while paused; resume clears the flag and wakes the loop.
 */
package com.talrelia.cknetworking.request.channel;

public abstract class LoopTask implements Runnable {
    private final Object lock = new Object();

    private volatile boolean stopped = false;
    private volatile boolean paused = false;

    public void requestStop() {
        stopped = true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        if (paused == false) return;
        paused = false;
        synchronized (lock) {
            try { lock.notifyAll(); } catch(Exception e){}
        }
    }

    @Override
    public void run() {
        while (!stopped) {
            synchronized (lock) {
                if (paused) {
                    try { lock.wait(); } catch (Exception e){}
                }
            }
            // stopped is checked again after waking, so a loop stopped while paused does no more
            // work.
            if(!stopped) doWork();
        }
    }

    protected abstract void doWork();
}
