/*
 * Checks that TaskDispatcher runs Task subclasses after their dependencies and on the thread each
 * asks for, whatever order they are added in. Each task records its name and whether it ran on the
 * main looper's thread. The second test shows that await can return before a slow dependency
 * finishes, and that the task depending on it still runs once it does. The record lists are static
 * so the task classes can write to them without a reference to the test.
 */
package com.cytavel.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.cytavel.startup.dispatch.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskDispatcherTest {

    /**
     * Concurrent collections, because tasks write from worker threads and the main thread while
     * the test thread reads.
     */
    static final List<String> ran = new CopyOnWriteArrayList<>();
    static final Map<String, Boolean> onMain = new ConcurrentHashMap<>();

    static void record(String name) {
        ran.add(name);
        // A worker thread without a looper gets null from myLooper, so it records false. Only the
        // main thread records true.
        onMain.put(name, Looper.myLooper() == Looper.getMainLooper());
    }

    public static class Storage extends Task {
        /**
         * needWait marks a task that the dispatcher's await waits for.
         */
        @Override public boolean needWait() { return true; }
        @Override public void execute() { record("storage"); }
    }

    public static class Ui extends Task {
        @Override public boolean isMainThread() { return true; }
        /**
         * The explicit type argument gives singletonList the List<Class<? extends Task>> type that
         * the override must return.
         */
        @Override public List<Class<? extends Task>> getDependencies() {
            return Collections.<Class<? extends Task>>singletonList(Storage.class);
        }
        @Override public void execute() { record("ui"); }
    }

    public static class Network extends Task {
        @Override public boolean needWait() { return true; }
        @Override public List<Class<? extends Task>> getDependencies() {
            return Collections.<Class<? extends Task>>singletonList(Ui.class);
        }
        @Override public void execute() { record("network"); }
    }

    @Test
    public void tasksRunInDependencyOrderOnTheirThreads() {
        // As SaaSEVApp.onCreate does on the main thread.
        TaskDispatcher dispatcher = TaskDispatcher.init(RuntimeEnvironment.getApplication(), true);
        // The tasks are added in reverse of their dependency chain, so the run order can only come
        // from the dependencies.
        dispatcher.addTask(new Network()).addTask(new Ui()).addTask(new Storage());
        dispatcher.start();
        dispatcher.await();

        // Storage has no dependency, Ui needs Storage and Network needs Ui, so the only valid
        // order is storage, ui, network.
        assertEquals(Arrays.asList("storage", "ui", "network"), ran);
        assertTrue(onMain.get("ui"));
        assertFalse(onMain.get("storage"));
        assertFalse(onMain.get("network"));
    }

    static final List<String> lateRan = new CopyOnWriteArrayList<>();

    public static class SlowStorage extends Task {
        @Override public boolean needWait() { return true; }
        @Override public void execute() {
            try {
                // Six seconds is longer than await's 5 s limit, so await returns while this task
                // still sleeps.
                Thread.sleep(6000);
            } catch (InterruptedException ignored) {
            }
            lateRan.add("slowStorage");
        }
    }

    public static class Cache extends Task {
        @Override public boolean needWait() { return true; }
        @Override public List<Class<? extends Task>> getDependencies() {
            return Collections.<Class<? extends Task>>singletonList(SlowStorage.class);
        }
        @Override public void execute() { lateRan.add("cache"); }
    }

    @Test
    public void aWaitedTaskStillRunsWhenItsDependencyOutlastsTheWait() throws InterruptedException {
        TaskDispatcher dispatcher = TaskDispatcher.init(RuntimeEnvironment.getApplication(), true);
        dispatcher.addTask(new Cache()).addTask(new SlowStorage());
        dispatcher.start();
        // Gives up after 5 s while SlowStorage still runs; Cache is then still waiting for it.
        dispatcher.await();

        // Polls for up to 5 s more, which covers the remaining second of the sleep and the Cache
        // run after it.
        long deadline = System.currentTimeMillis() + 5000;
        while (lateRan.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // The order shows that Cache ran only after SlowStorage finished, though nobody was
        // waiting any more.
        assertEquals(Arrays.asList("slowStorage", "cache"), lateRan);
    }
}
