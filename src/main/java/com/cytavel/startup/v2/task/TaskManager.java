/*
 * Singleton entry point that runs a task graph through a PriorityTaskExecutor on the shared pool
 * from ExecutorHolder. start blocks its caller while MAIN tasks run there. await then waits up to
 * five seconds for blocking tasks and calls shutdown, which lets the executor begin its
 * low-priority tasks. The static enabled flag starts true, but loadPrefs replaces it with the
 * stored preference, which is false when unset.
 */
package com.cytavel.startup.v2.task;

import android.content.Context;
import android.content.SharedPreferences;

import app.cytavel.executor.ExecutorHolder;
import com.cytavel.startup.v2.adapter.TaskGraph;
import com.cytavel.startup.v2.log.LogManager;
import com.cytavel.startup.v2.task.impl.TaskNode;
import com.cytavel.startup.v2.task.executor.PriorityTaskExecutor;
import com.cytavel.startup.v2.task.executor.TaskExecutor;
import com.cytavel.startup.v2.task.executor.TaskResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理入口类
 */
public class TaskManager {
    private static final String PREFS_NAME = "CytaVel";
    private static final String KEY_OPTIMIZE_ON = "app_startup_optimize_v2_on";
    private static TaskManager instance = null;
    private static boolean enabled = true;
    private TaskExecutor executor;

    private List<TaskNode> tasks;
    private long startTime;

    private TaskManager() {
    }

    public static void loadPrefs(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        enabled = settings.getBoolean(KEY_OPTIMIZE_ON, false);
    }

    /**
     * The context is not used; only the static flag changes.
     */
    public static void setEnabled(Context ctx, boolean enabled) {
        TaskManager.enabled = enabled;
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Copies the executor's results. It is only valid after start, which creates the executor.
     */
    public List<TaskResult> getResults() {
        List<TaskResult> results = new ArrayList<TaskResult>();
        for (TaskResult result : executor.getResults().values()) {
            results.add(result);
        }
        return results;
    }

    /**
     * Returns only after the executor's main-thread loop ends, so call it on the thread meant to
     * run MAIN tasks.
     */
    public void start(TaskGraph<?> taskGraph) {
        tasks = taskGraph.getTaskInfos();
        executor = new PriorityTaskExecutor(ExecutorHolder.getExecutor(), tasks);

        startTime = System.currentTimeMillis();
        executor.start();
    }

    public boolean await() {
        LogManager.debug("****start wait:" + (System.currentTimeMillis() - startTime));
        boolean finish = executor.await();
        LogManager.debug("****end time:" + (System.currentTimeMillis() - startTime));

        if (!finish) {
            LogManager.debug("***************TaskManager await failure");
        }
        // Called whether or not the wait succeeded.
        executor.shutdown();
        return finish;
    }
}
