/*
 * Signal-and-wait pair: signal records one completion, and await blocks until enough have arrived.
 */
package com.cytavel.startup.v2.task.inter;

public interface Waitable {

    void signal();

    void await();
}
