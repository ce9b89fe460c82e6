/*
 * Checks that tasks posted to the action queue wait for the after-home-finish trigger and then run
 * highest priority first. It also checks that a task posted after the trigger runs at once. The
 * queue is given an executor that runs each task on the calling thread, so every assertion can
 * follow its call directly.
 */
package com.cytavel.actionqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cytavel.actionqueue.trigger.AfterHomeFinishTrigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActionQueueManagerTest {

    @Test
    public void tasksWaitForTheirTriggerThenRunByPriority() {
        final List<String> ran = new ArrayList<>();
        Executor direct = new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        };
        ActionQueueManager manager = ActionQueueManager.getInstance();
        manager.setConfig(ActionQueueConfig.builder().executor(direct).threadCount(1).build());

        manager.postAfterHomeFinish(new ActionTask(record(ran, "low"), 1));
        manager.postAfterHomeFinish(new ActionTask(record(ran, "high"), 50));
        // Posted as a bare Runnable, this task takes the queue's default priority, which the
        // expected order places between 1 and 50.
        manager.postAfterHomeFinish(record(ran, "default"));
        assertTrue(ran.isEmpty());

        new AfterHomeFinishTrigger().trigger();
        // Order 50, then default, then 1: higher numbers run first once the trigger fires.
        assertEquals(Arrays.asList("high", "default", "low"), ran);

        manager.postAfterHomeFinish(record(ran, "late"));
        // Index 3, because the three triggered tasks already filled positions 0 to 2.
        assertEquals("late", ran.get(3));
    }

    private static Runnable record(final List<String> ran, final String name) {
        return new Runnable() {
            @Override
            public void run() {
                ran.add(name);
            }
        };
    }
}
