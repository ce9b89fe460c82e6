/*
 * Base for a synchronous step that TaskFlow runs before its task nodes.
 */
package com.cytavel.startup.task;

import android.app.Application;

import com.cytavel.startup.TaskDispatcher;

public abstract class TaskStep {
    protected Application application = TaskDispatcher.getApplication();
    public abstract void execute();
}
