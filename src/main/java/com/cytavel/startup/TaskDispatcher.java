/*
 * Schedules app startup tasks in one of two modes chosen by TaskManager.isEnabled(): it either
 * hands them to a dependency graph run by TaskManager or runs them itself. The expected order is
 * init, addTask for each task, start on the main thread, then await. In the self-run mode, start
 * sorts the tasks and creates a latch sized to the waiting background tasks. It then submits
 * background tasks to their executors and runs main-thread tasks inline. Each TaskRunner gets this
 * dispatcher as its callback, so onTaskStart marks dependents ready and onTaskDone counts the
 * latch down.
 */
package com.cytavel.startup;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cytavel.startup.sort.TaskSortUtil;
import com.cytavel.startup.dispatch.Task;
import com.cytavel.startup.dispatch.TaskRunner;
import com.cytavel.startup.util.ProcessUtils;
import com.cytavel.startup.util.StartupLog;
import com.cytavel.startup.util.TaskCallback;
import com.cytavel.startup.util.TaskUbtBean;
import com.cytavel.startup.util.TaskUbtCollector;
import com.cytavel.startup.v2.adapter.DependencyGraph;
import com.cytavel.startup.v2.adapter.TaskGraph;
import com.cytavel.startup.v2.log.LogManager;
import com.cytavel.startup.v2.task.TaskManager;
import com.cytavel.startup.v2.task.executor.TaskResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 分发启动器，启动器管理类，统筹调度各项任务
 *
 */
public class TaskDispatcher extends TaskCallback {
    static final String TAG = "TaskDispatcher，";

    /**
     * Set only by the first init call; later calls keep the first application and process flag.
     */
    private static Application sApplication;

    /**
     * 需要等待的任务
     */
    private CountDownLatch awaitLatch;
    private List<Task> tasks = new ArrayList<>();
    private List<Class<? extends Task>> taskClasses = new ArrayList<>();
    /**
     * Synchronized because onTaskDone can be called from executor threads as well as the main
     * thread.
     */
    private List<Class<? extends Task>> finishedTasks = Collections.synchronizedList(new ArrayList<Class<? extends Task>>());
    /**
     * Maps a dependency class to the tasks that list it, so onTaskStart can mark those tasks
     * ready.
     */
    private HashMap<Class<? extends Task>, ArrayList<Task>> dependedHashMap = new HashMap<>();
    //需要在主线程执行的任务
    private volatile List<Task> mainTasks = new ArrayList<>();
    private AtomicInteger needWaitCount = new AtomicInteger();//保存需要Wait的Task的数量

    /**
     * Set by start and used by reportBlockTime to measure the time until await ends.
     */
    private long startTime;

    private static boolean mainProcess;

    private TaskGraph<Task> taskRunner = new DependencyGraph();
    private TaskManager v2Dispatcher = TaskManager.getInstance();

    public static Application getApplication() {
        return sApplication;
    }

    /**
     * Passing quite as true disables startup logging. Each call returns a fresh dispatcher, so
     * tasks added to one are not seen by another.
     */
    public static TaskDispatcher init(Application application, boolean quite) {
        if (TaskDispatcher.sApplication == null) {
            TaskDispatcher.sApplication = application;
            mainProcess = ProcessUtils.isMainProcess(application);
            StartupLog.setEnabled(!quite);
        }
        return new TaskDispatcher();
    }

    public TaskDispatcher addTask(Task task) {
        if (v2Dispatcher.isEnabled()) {
            taskRunner.add(task);
        } else if (task != null) {
            collectDepends(task);
            tasks.add(task);
            taskClasses.add(task.getClass());

            if (needWait(task)) {
                //保存需要Wait的Task的数量
                needWaitCount.getAndIncrement();
            }
        }
        return this;
    }

    /**
     * 启动任务
     */
    public void start() {
        startTime = System.currentTimeMillis();
        if (v2Dispatcher.isEnabled()) {
            v2Dispatcher.start(taskRunner);
        } else {
            // The self-run mode needs the main thread because main-thread tasks run inline at the
            // end of start.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                throw new RuntimeException("must be called from UiThread");
            }
            if (tasks.size() > 0) {
                dumpDependedTasks();
                // The latch is created before dispatch because background tasks, and tasks skipped
                // outside the main process, can report done as soon as they are dispatched.
                tasks = TaskSortUtil.sortTasks(tasks, taskClasses);
                awaitLatch = new CountDownLatch(needWaitCount.get());
                dispatchTasks();
                // Main-thread tasks run only after every background task has been submitted, so
                // background work overlaps them.
                TaskDispatcher.this.runMainTasks();
            }
        }
    }

    private void runMainTasks() {
        //主线程执行任务
        long time = System.currentTimeMillis();
        // Each task runs synchronously on the calling thread, in sorted order, through the same
        // TaskRunner used for the executors.
        for (Task task : mainTasks) {
            long taskStart = System.currentTimeMillis();
            new TaskRunner(task, TaskDispatcher.this).run();
            StartupLog.info(TAG + "real main " + task.getClass().getSimpleName() + " cost==" + (System.currentTimeMillis() - taskStart));
        }
        StartupLog.info(TAG + "mainTask cost ==" + (System.currentTimeMillis() - time));
    }

    public static boolean isMainProcess() {
        return mainProcess;
    }


    private void dispatchTasks() {
        for (Task task : tasks) {
            if (task.onlyInMainProcess() && !mainProcess) {
                //只在主进程运行的Task,在其他进程里直接调用Task的结束回调
                //不影响启动线程的等待唤醒逻辑，以及其他Task的运行
                onTaskDone(task);
            } else {
                launchTask(task);
            }
            // Every task is flagged dispatched, including ones skipped outside the main process.
            task.setDispatched(true);
        }
    }


    @Override
    public void onTaskDone(Task task) {
        finishedTasks.add(task.getClass());
        StartupLog.info(TAG + task.getClass().getSimpleName() + " is markTaskDone"
                + ",mFinishedTasks.size() == " + finishedTasks.size());
        // Main-thread tasks never count down here, which matches needWait never counting them in.
        if (needWait(task)) {
            awaitLatch.countDown();
            StartupLog.info(TAG + "markTaskDone,needWait task is" + task.getClass().getSimpleName());
        }
    }

    private void launchTask(Task task) {
        if (task.isMainThread()) {
            mainTasks.add(task);
        } else {
            if (TextUtils.equals("LogTask", task.getClass().getSimpleName())) {
                StartupLog.info(TAG + "LogTask即将被线程池调用...");
            }
            task.getExecutorService().submit(new TaskRunner(task, TaskDispatcher.this));
        }
    }

    @Override
    public void onTaskStart(Task task) {
        // Looks up the tasks that named this task's class as a dependency and marks each one
        // ready; a class that nothing depends on has no entry.
        ArrayList<Task> tasks = dependedHashMap.get(task.getClass());
        if (null != tasks && tasks.size() > 0) {
            for (Task dependedTask : tasks) {
                StartupLog.info(TAG + "satisfyChildren，launchTask == " + task + "，mDependedHashMap，task == " + dependedTask);
                dependedTask.markReady();
            }
        }
    }

    private void dumpDependedTasks() {
        StartupLog.info(TAG + "needWait size : " + needWaitCount.get());
        if (StartupLog.isEnabled()) {
            for (Class<? extends Task> cls : dependedHashMap.keySet()) {
                ArrayList<Task> arrayList = dependedHashMap.get(cls);
                StartupLog.info(TAG + "cls " + cls.getSimpleName() + "   " + arrayList.size());
                for (Task task : arrayList) {
                    StartupLog.info("cls       " + task.getClass().getSimpleName());
                }
            }
        }
    }

    private boolean needWait(Task task) {
        // Main-thread tasks are excluded because start runs them to completion before returning,
        // so await never needs to block for them.
        return !task.isMainThread() && task.needWait();
    }

    private void collectDepends(Task task) {
        List<Class<? extends Task>> depends = task.getDependencies();
        if (depends != null && depends.size() > 0) {
            for (Class<? extends Task> cls : depends) {
                ArrayList<Task> tasks = dependedHashMap.get(cls);
                if (tasks == null) {
                    tasks = new ArrayList<>();
                    dependedHashMap.put(cls, tasks);
                }
                tasks.add(task);
                // This only happens when a task is added after its dependency has finished; the
                // task is then marked ready at once and an error is logged.
                if (finishedTasks.contains(cls)) {
                    Log.e(TAG, "collectDepends" + ",mFinishedTasks == 不应该发生的 " + task.getClass().getSimpleName());
                    task.markReady();
                }
            }
        }
    }

    /**********************************
     * 性能分析日志
     *****************************************************************************/
    public void await() {
        boolean isTimeout = false;
        if (v2Dispatcher.isEnabled()) {
            // In v2 mode a false result from TaskManager.await counts as a timeout, and per-task
            // times are reported before the block time.
            isTimeout = !v2Dispatcher.await();
            reportV2Times();
        } else {
            try {
                if (StartupLog.isEnabled()) {
                    StartupLog.info(TAG + "await" + ",mNeedWaitCount.get()" + needWaitCount.get());
                    StartupLog.info(TAG + "await" + ",mCountDownLatch.getCount()==" + awaitLatch.getCount());
                }
                if (needWaitCount.get() > 0) {
                    // Waits at most 5000 ms; if the latch has not reached zero by then, the wait
                    // ends and is reported as a timeout.
                    isTimeout = !awaitLatch.await(5000, TimeUnit.MILLISECONDS);
                }
                LogManager.debug("---^^^^^await end：" + (System.currentTimeMillis() - startTime));
            } catch (InterruptedException e) {
                // An interrupt is logged and the block time is still reported, with the timeout
                // flag left false.
                e.printStackTrace();
            }
        }
        reportBlockTime(isTimeout);
    }

    private void reportBlockTime(boolean isTimeout)
    {
        try {
            // The tag separates the two modes, and the value is milliseconds since start; for
            // example, a start at 1000 and an await ending at 1350 record 350.
            String tag = v2Dispatcher.isEnabled() ? "AllBlockMainThreadTime_V2" : "AllBlockMainThreadTime";
            long blockTime = System.currentTimeMillis() - this.startTime;
            TaskUbtCollector.getInstance().addTaskRecord(tag, String.valueOf(blockTime),
                    TaskUbtBean.TASK_PHASE_APP_INIT, "task");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportV2Times() {
        List<TaskResult> results = v2Dispatcher.getResults();
        List<TaskUbtBean> beans = new ArrayList<>();
        for (TaskResult result : results) {
            TaskUbtBean bean = new TaskUbtBean();
            // Each result is tagged with a _V2 suffix and its cost time as text, all in the
            // app-init phase.
            bean.taskName = result.taskName + "_V2";
            bean.taskDuration = "" + result.costTime;
            bean.taskPhase = TaskUbtBean.TASK_PHASE_APP_INIT;
            bean.taskType = "task";
            beans.add(bean);
        }

        TaskUbtCollector.getInstance().addTasks(beans);
    }
}
