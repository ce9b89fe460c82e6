/*
 * Base for tasks that report not async and whose dependency wait is a final no-op.
 */
package com.cytavel.startup.dispatch;

/**
 * 同步任务
 *
 */
public abstract class SyncTask extends Task {

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public final void awaitDependencies() {
        // 同步任务，不需要等待
    }
}
