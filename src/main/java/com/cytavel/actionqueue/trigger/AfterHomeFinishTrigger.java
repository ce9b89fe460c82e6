/*
 * Trigger for the queue that ActionQueueManager.postAfterHomeFinish fills, matched through the
 * shared NAME.
 */
package com.cytavel.actionqueue.trigger;

import com.cytavel.actionqueue.NamedTrigger;

public class AfterHomeFinishTrigger extends NamedTrigger {
    public static final String NAME = "afterHomeFinish";

    public AfterHomeFinishTrigger() {
        super(NAME);
    }
}
