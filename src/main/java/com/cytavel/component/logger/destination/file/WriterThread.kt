/*
 * Single background thread that runs queued file tasks one at a time in arrival order. Callers add
 * tasks from any thread, and a notify wakes the loop when it is idle. The loop drains the queue
 * while holding the lock, then waits again, and it never exits.
 */
package com.cytavel.component.logger.destination.file

import java.util.concurrent.ConcurrentLinkedQueue

class WriterThread : Thread() {

    /**
     * Set only by the worker loop; enqueue reads it to skip notifying while a drain is under way.
     */
    var isRunning = false
    val lock = java.lang.Object()
    var queue = ConcurrentLinkedQueue<FileTask>()

    fun enqueue(work: FileTask) {
        queue.add(work)
        if (!isRunning) {
            // A notify before start or outside a wait is lost, but the loop drains the queue
            // before its first wait, so queued tasks still run.
            wake()
        }
    }

    private fun wake() {
        synchronized(lock) {
            lock.notify()
        }
    }

    override fun run() {
        while (true) {
            synchronized(lock){

                isRunning = true
                while (!queue.isEmpty()) {
                    try {
                        // poll cannot return null here because only this thread removes tasks.
                        queue.poll().run()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                isRunning = false
                try {
                    lock.wait()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
