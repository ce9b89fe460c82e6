/*
 * Trigger that, when fired, drains the ActionQueueManager queue named afterMainThreadIdle.
 */
package com.cytavel.actionqueue.trigger;

import com.cytavel.actionqueue.NamedTrigger;

public class AfterMainThreadIdleTrigger extends NamedTrigger {
    public static final String NAME = "afterMainThreadIdle";

    public AfterMainThreadIdleTrigger() {
        super(NAME);
    }
}
