/*
 * Runs the task graph in a high-priority phase and then, once shutdown is called, a low-priority
 * phase. The constructor rewrites priorities. start splits tasks into a high list (High or
 * Default) and a low list, and moves the low successors of high tasks to their deferred lists. It
 * then starts a dispatcher on the pool and drains MAIN-task messages on the calling thread until a
 * stop message arrives. Each completion wakes the dispatcher, which posts ready tasks from the
 * current list up to a ceiling of maxThreads minus running tasks. The latch counts blocking tasks
 * only.
 */
package com.cytavel.startup.v2.task.executor;

import com.cytavel.startup.v2.graph.TaskSorter;
import com.cytavel.startup.v2.log.LogManager;
import com.cytavel.startup.v2.task.ThreadMode;
import com.cytavel.startup.v2.task.impl.TaskNode;
import com.cytavel.startup.v2.task.inter.Priority;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按优先级分两阶段调度：先调度高优先级任务，shutdown 之后再调度低优先级任务，并限制同时执行的任务数。
 */
public class PriorityTaskExecutor implements TaskExecutor {

    /**    任务数据    **/
    private final List<TaskNode> allTasks;
    /**
     * High list; the dispatcher removes tasks from it as it posts them.
     */
    private List<TaskNode> mainTasks;
    private List<TaskNode> bgTasks;
    /**
     * Drained only by runMainLoop on the thread that called start; a message with a null action
     * ends that loop.
     */
    private final BlockingQueue<LoopTaskExecutor.Message2> mainQueue = new LinkedBlockingQueue<LoopTaskExecutor.Message2>();
    /**
     * Dispatcher wake tokens. wakeDispatcher adds one only when the queue is empty, while shutdown
     * always adds one.
     */
    private final BlockingQueue<Object> wakeQueue = new LinkedBlockingQueue<>();
    private final Executor executor;

    /**  统计数据  **/
    private final CountDownLatch latch;
    private final Map<TaskNode, TaskResult> results = new ConcurrentHashMap<>();
    private long startTime;
    private final AtomicInteger running = new AtomicInteger();           //开始执行时 +1 ；完成时 -1

    /**
     * Set only by shutdown; until then currentQueue never returns the low list.
     */
    private final AtomicBoolean lowPhase = new AtomicBoolean(false);
    //初始并发限制
    private volatile int maxThreads = Math.max(Runtime.getRuntime().availableProcessors() * 2 - 2, 6);
    private volatile boolean mainDone =false;

    /**
     * Priorities are rewritten on the caller's TaskNode objects at construction, before start
     * sorts them.
     */
    public PriorityTaskExecutor(Executor executor, List<TaskNode> tasks) {
        this.executor = executor;
        this.allTasks = tasks;
        propagatePriorities(tasks);
        int blockingCount = countBlocking(tasks);
        latch = new CountDownLatch(blockingCount);
    }

    /**
     * 阻塞或主线程任务不能是低优先级；其余任务未固定优先级时降为低优先级。
     * 高优先级任务的前置任务同样提升为高优先级。
     *
     * @param tasks
     */
    private void propagatePriorities(List<TaskNode> tasks) {
        if(tasks==null|| tasks.isEmpty())return;

        // First pass: a blocking or MAIN task at Low is raised, and any other task without a fixed
        // priority is set to Low.
        for (TaskNode t : tasks) {
            if (t.isBlocking() || t.getThreadMode() == ThreadMode.MAIN) {
                if (t.getPriority() == Priority.Low) {
                    t.elevatePriority();
                }
            }else{
                if(t.isPriorityFixed())continue;
                t.setPriority(Priority.Low);
            }
        }
        // Second pass: each high task raises its non-high predecessors and queues them, so the
        // raise reaches their own predecessors. For A before B before C with C High, C raises B,
        // then B raises A.
        Queue<TaskNode> queue = new LinkedList<>();
        queue.addAll(tasks);
        while (!queue.isEmpty()) {
            TaskNode poll = queue.poll();
            if (isHighPriority(poll)) {
                if (poll.getPredecessors() == null || poll.getPredecessors().isEmpty())
                    continue;
                for (TaskNode n : poll.getPredecessors()) {
                    //如果前置任务不是高优先级，提升后继续传递
                    if (!isHighPriority(n)) {
                        n.elevatePriority();
                        // The contains check keeps a raised task from being queued twice.
                        if (!queue.contains(n)) {
                            queue.offer(n);
                        }
                    }
                }
            }
        }
    }

    /**
     * Default counts as high, so those tasks join the first phase.
     */
    private boolean isHighPriority(TaskNode n) {
        return n.getPriority() == Priority.High
                ||n.getPriority() == Priority.Default;
    }

    /**
     * 将高优先级任务中非高优先级的后继任务移出后继列表，另行交给该任务记录
     *
     * @param task
     */
    private void deferLowDependencies(TaskNode task) {
        // Only high tasks are changed. Their non-high successors are removed from the successor
        // list in place and passed to setDeferredSuccessors.
        if (task.getSuccessors() == null)
            return;
        if(!isHighPriority(task)){
            return;
        }
        List<TaskNode> delayList = new ArrayList<>();
        for (TaskNode dep : task.getSuccessors()) {
            if (!isHighPriority(dep)) {
                delayList.add(dep);
            }
        }
        task.getSuccessors().removeAll(delayList);
        task.setDeferredSuccessors(delayList);
    }

    /**
     * The lists must exist before the dispatcher reads them; runMainLoop then blocks the caller
     * until the stop message.
     */
    @Override
    public void start() {
        startTime = System.currentTimeMillis();
        sortTasks();
        dispatchLoop(executor);
        runMainLoop();

    }

    private void runMainLoop() {
        while (true) {
            try {
                LoopTaskExecutor.Message2 m = mainQueue.take();

                if (m.action == null)
                    break;
                m.action.run();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        // In TaskManager, start returns before await calls shutdown, so shutdown's ceiling
        // replaces the one raised here.
        mainDone = true;
        //增加maxThreads多允许一个线程执行
        maxThreads++;

    }

    private void sortTasks() {
        // The returned cycle is discarded; the lists below follow allTasks order and priority, not
        // the sorted order.
        new TaskSorter(allTasks).getCycle();

        List<TaskNode> main = new ArrayList<>();
        List<TaskNode> bg = new ArrayList<>();
        for (TaskNode t : allTasks) {
            if (isHighPriority(t)) {
                main.add(t);
                deferLowDependencies(t);
            } else {
                bg.add(t);
            }
        }

        // Collections.sort is stable, so tasks of equal priority keep their allTasks order.
        Collections.sort(main, priorityComparator);
        this.mainTasks = main;

        for(TaskNode n : main){
            LogManager.debug(n.getName()+",block:"+n.isBlocking()+",priority:"+n.getPriority());
        }
        LogManager.debug("===================================");

        Collections.sort(bg, priorityComparator);
        this.bgTasks = bg;
        for(TaskNode n : bg){
            LogManager.debug(n.getName()+",block:"+n.isBlocking()+",priority:"+n.getPriority());
        }
    }

    /**
     * Sorts by descending ordinal, so constants declared later in Priority come first.
     */
    Comparator<TaskNode> priorityComparator = new Comparator<TaskNode>() {
        @Override
        public int compare(TaskNode o1, TaskNode o2) {
            Priority p1 = o1.getPriority();
            Priority p2 = o2.getPriority();
            return p2.ordinal() - p1.ordinal();
        }
    };

    private void dispatchLoop(Executor executor) {
        final List<TaskNode> schedule = new ArrayList<>();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                int round = 1;
                //先执行一次轮询 即：最先执行那些首任务  如果一个任务都没有完成就不会触发wakeDispatcher
                wakeDispatcher();
                while (true) {
                    schedule.clear();
                    //如果没有主线程的任务 需要发一个结束信号（毒药），以退出主线程
                    if (!hasMainTasks()) {
                        // Offered every round while the high list holds no MAIN task, so several
                        // can queue; runMainLoop stops at the first.
                        mainQueue.offer(LoopTaskExecutor.Message2.poison());
                    }
                    //循环结束条件：任务都执行完了
                    if (isFinished()) {
                        // Both lists must be empty, so without shutdown the low list stays and the
                        // dispatcher keeps waiting.
                        break;
                    }

                    try {
                        wakeQueue.take();
                    } catch (InterruptedException e) {
                        // An interrupt is only printed, and the round then goes ahead without a
                        // token.
                        e.printStackTrace();
                    }
                    //根据正在执行的线程数，计算出最大可以再执行的线程数
                    int maxThread = maxThreads - running.get();

                    // The ceiling counts started tasks only. With 8 processors the initial ceiling
                    // is max(14, 6) = 14, and 3 running tasks leave room for 11 this round. After
                    // shutdown lowers the ceiling, the result can be zero or negative, and then
                    // nothing is added.
                    List<TaskNode> queue = currentQueue();
                    int i = 0;
                    for (TaskNode taskNode : queue) {
                        //只把首任务放进去
                        if (taskNode.isReady() && i < maxThread) {
                            // All tasks are still scanned, but no more are added once i reaches
                            // the ceiling.
                            i++;
                            schedule.add(taskNode);
                        }
                    }

                    if (schedule.isEmpty()) {
                        //如果当前没有任务可以调度，下一轮循环就不需要往下走
                        continue;
                    }

                    for (TaskNode n : schedule) {
                        if (n.getThreadMode() == ThreadMode.MAIN) {
                            postToMain(n, round);
                        } else {
                            postToExecutor(executor, n, round);
                        }
                    }

                    round++;

                    // queue is the mainTasks or bgTasks list itself, so this shrinks that list.
                    queue.removeAll(schedule);

                }

            }

            // Looks only at the high list, not the low one.
            private boolean hasMainTasks() {
                if (mainTasks == null || mainTasks.isEmpty())
                    return false;
                for (TaskNode t : mainTasks) {
                    if (t.getThreadMode() == ThreadMode.MAIN) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * The check and the offer are separate steps, so two completions can both add a token; the
     * extra one only causes an empty round.
     */
    private void wakeDispatcher() {
        if (wakeQueue.isEmpty()) {
            wakeQueue.offer(new Object());
        }
    }

    private boolean isFinished() {
        return mainTasks.isEmpty() && bgTasks.isEmpty();
    }

    /**
     * Before shutdown the high list is returned even when empty; after shutdown it is still
     * returned until it drains.
     */
    private List<TaskNode> currentQueue() {
        // The switch to the low list happens only through shutdown, once the high list is empty.
        return !lowPhase.get() || !mainTasks.isEmpty() ? mainTasks : bgTasks;
    }

    private void postToMain(final TaskNode t, int round) {
        Runnable action = wrap(t, round);
        mainQueue.offer(new LoopTaskExecutor.Message2(action));
    }

    private void postToExecutor(Executor executor, final TaskNode t, int round) {

        Runnable r = wrap(t, round);

        executor.execute(r);
    }

    /**
     * running covers only the execute call, so posted tasks that have not started don't count
     * against the ceiling.
     */
    private Runnable wrap(final TaskNode t, int round) {
        return new Runnable() {
            @Override
            public void run() {
                long s = System.currentTimeMillis();
                running.incrementAndGet();
                try {
                    t.execute();
                } finally {
                    // Runs even if execute throws, so running is decreased and the task is recorded.
                    running.decrementAndGet();
                    // Milliseconds from start(): a start at 1000 and a task beginning at 1300 give
                    // 300.
                    long startOffset = s - startTime;
                    long costTime = System.currentTimeMillis() - s;
                    recordResult(t, startOffset, costTime, round);
                }
            }
        };
    }

    /**
     * Called inside wrap's finally on the thread that ran the task. It wakes the dispatcher, and
     * counts down the latch for blocking tasks, even when execute threw.
     */
    private void recordResult(TaskNode n, long startOffset, long costTime, int round) {
        String taskName = n.getName();
        String threadName = Thread.currentThread().getName();
        results.put(n, new TaskResult(taskName, threadName, costTime, startOffset));

        //唤醒调度者重新触发执行
        wakeDispatcher();

        //任务为阻塞，数量才减1
        if (n.isBlocking()) {
            latch.countDown();
        }

        LogManager.debug("第" + round + "轮：" +
                "结束时间" + (startOffset + costTime) +
                ",消耗时间：" + costTime +
                ",开始时间:" + startOffset +
                ",剩余阻塞主线程的任务数" + latch.getCount() +
                ",任务:" + n.getName() +
                ",thread:" + threadName);
    }


    private int countBlocking(List<TaskNode> tasks) {
        int n = 0;
        for (TaskNode task : tasks) {
            if (task.isBlocking()) {
                n++;
            }
        }
        return n;
    }

    public CountDownLatch getLatch() {
        return latch;
    }

    public Map<TaskNode, TaskResult> getResults() {
        return results;
    }

    public boolean await() {
        try {
            // Waits at most 5000 ms on blocking tasks; false means a timeout or an interrupt.
            return latch.await(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Switches to the low phase with a smaller ceiling; for example, 8 processors give max(4, 3) =
     * 4. The token is offered without the empty check, so a dispatcher blocked in take always
     * wakes.
     */
    @Override
    public void shutdown() {
        lowPhase.set(true);   //标记进入低优先级阶段
        // 立即缩小 ceiling 让线程尽快收敛
        maxThreads = Math.max(Runtime.getRuntime().availableProcessors() / 2, 3);
        // 唤醒调度一次
        wakeQueue.offer(new Object());
    }

}
