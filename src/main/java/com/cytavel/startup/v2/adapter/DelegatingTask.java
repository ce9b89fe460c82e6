/*
 * Stands in for another task under its own string name, adding name-based dependencies. It takes
 * its thread and wait settings from the wrapped task. Its class dependencies are the wrapped
 * task's, plus by default the wrapped task's own class, so it is ordered after that task.
 */
package com.cytavel.startup.v2.adapter;

import com.cytavel.startup.dispatch.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public abstract class DelegatingTask extends Task {

    private Task wrapped;

    public DelegatingTask(Task task) {
        this.wrapped = task;
        // getDependencies and getDependencyNames are called from this constructor, before any
        // subclass fields are set. wrapped is assigned first so the base getDependencies can see
        // it.
        int dependSize = getDependencies() == null ? 0 : getDependencies().size();
        int weakSize = getDependencyNames() == null ? 0 : getDependencyNames().size();
        // The latch counts both class and name dependencies. For example, 2 inherited classes plus
        // the wrapped class plus 1 name gives a count of 4.
        readyLatch = new CountDownLatch(dependSize + weakSize);
    }

    public abstract String getTaskName();

    public abstract List<String> getDependencyNames();

    /**
     * Override to return false to leave the wrapped task's class out of the dependencies.
     */
    public boolean includesSelfDependency() {
        return true;
    }

    @Override
    public List<Class<? extends Task>> getDependencies() {
        List<Class<? extends Task>> dependencies = new ArrayList<>();
        if (wrapped == null) {
            return dependencies;
        }
        List<Class<? extends Task>> dep = wrapped.getDependencies();
        if (dep != null) {
            dependencies.addAll(dep);
        }
        if (includesSelfDependency()) {
            dependencies.add(wrapped.getClass());
        }
        return dependencies;
    }

    @Override
    public boolean needWait() {
        return wrapped == null ? super.needWait() : wrapped.needWait();
    }

    @Override
    public boolean isMainThread() {
        return wrapped == null ? super.isMainThread() : wrapped.isMainThread();
    }
}
