/*
 * Contract for anything that can be fired to start deferred work.
 */
package com.cytavel.actionqueue.queue;

public interface Triggerable {
    void trigger();
}
