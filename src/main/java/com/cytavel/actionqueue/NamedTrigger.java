/*
 * A Triggerable that, when fired, drains the ActionQueueManager queue registered under its name.
 * Subclasses fix that name.
 */
package com.cytavel.actionqueue;

import com.cytavel.actionqueue.queue.Triggerable;

public class NamedTrigger implements Triggerable {

    private String name;

    public NamedTrigger(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void trigger() {
        ActionQueueManager.getInstance().drainQueue(name);
    }
}
