/*
 * Runs tasks in dependency order, with one dispatcher on the pool and a message loop on the thread
 * that calls start. The dispatcher sorts the tasks. Each round it waits for a wake token, then
 * posts the ready tasks not yet posted: MAIN ones into pending and the rest to the pool. Each
 * finished task records its timing, offers a wake token and, if it is blocking, counts down the
 * latch that await waits on for up to five seconds. start returns once the dispatcher queues a
 * message with no action, which it does when no MAIN task is left to post.
 */
package com.cytavel.startup.v2.task.executor;

import com.cytavel.startup.v2.graph.TaskSorter;
import com.cytavel.startup.v2.log.LogManager;
import com.cytavel.startup.v2.task.ThreadMode;
import com.cytavel.startup.v2.task.impl.TaskNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoopTaskExecutor implements TaskExecutor {

    /**
     * A unit of work for the start thread's loop; a null action is the stop signal.
     */
    public static class Message2 {
        Runnable action;

        Message2(){
            action =null;
        }
        Message2(Runnable r){
            action = r;

        }

        //结束主线程
        static Message2 poison(){
            return new Message2();
        }

    }

    Executor executor;
    List<TaskNode> tasks;

    private final BlockingQueue<Message2> pending = new LinkedBlockingQueue<Message2>();
    /**
     * Wake tokens for the dispatcher. One is offered at startup, and after a completion only when
     * none is waiting, so several completions can merge into one round.
     */
    private final BlockingQueue mainSignal = new LinkedBlockingQueue();
    /**
     * Sized from the blocking tasks only, so non-blocking tasks never hold up await.
     */
    private CountDownLatch latch;
    private Map<TaskNode, TaskResult> results = new ConcurrentHashMap<>();

    private long startTime;

    public LoopTaskExecutor(Executor executor, List<TaskNode> tasks) {
        this.executor = executor;
        this.tasks = tasks;

        int blockingCount = countBlocking(tasks);

        latch = new CountDownLatch(blockingCount);
    }

    public CountDownLatch getLatch() {
        return latch;
    }

    /**
     * 分发的结果
     */
    public Map<TaskNode, TaskResult> getResults() {
        return results;
    }

    /**
     * Blocks the caller in runLoop until the stop message arrives; MAIN tasks run on this thread.
     */
    public void start() {
        startTime = System.currentTimeMillis();
        runLoop();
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
    private void runLoop(){
        dispatchLoop(executor);

        while (true) {
            try {
                Message2 m = pending.take();
                //主线程的任务都处理完，退出循环
                if (m.action == null)
                    break;

                m.action.run();
            } catch (InterruptedException e) {
                // An interrupt is only printed, and the loop goes back to take.
                e.printStackTrace();
            }

        }



    }

    /**
     * 调度接口，唤醒时，检查所依赖的任务是否已全部完成，然后给主线程或者线程池发送对应的任务
     */
    private void dispatchLoop(Executor executor) {
        final List<TaskNode> schedule = new ArrayList<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int round =1;
                // If TaskSorter finds a cycle, it returns only the tasks finished before it, so
                // the rest are never posted.
                List<TaskNode> sorted = new TaskSorter(tasks).getOrderedTasks();
                LogManager.debug("总任务数：" + sorted.size());
                //启动后，先唤醒一次
                mainSignal.offer(new Object());
                while (true) {

                    LogManager.debug("剩余阻塞主线程的任务数：" + latch.getCount());
                    schedule.clear();

                    //如果没有主线程的任务 需要发一个结束信号（毒药），以退出主线程
                    if (!hasMainThreadTask(sorted)) {
                        // Offered every round once the remaining list has no MAIN task, so several
                        // may queue; runLoop stops at the first.
                        pending.offer(new Message2());
                    }
                    //循环结束条件：任务都执行完了
                    if (sorted.isEmpty()) {
                        // Returning once everything is posted does not wait for running tasks; the
                        // latch covers those.
                        return;
                    }

                    try {
                        mainSignal.take();

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //下面按照正常逻辑做调度，即可以执行的任务放到队列中
                    for (TaskNode taskNode : sorted) {
                        //只把首任务放进去
                        if (taskNode.isReady()) {
                            schedule.add(taskNode);
                        }
                    }

                    // Nothing is ready yet, so go back to waiting for the next completion token.
                    if (schedule.isEmpty()) {
                        //如果当前没有任务可以调度，下一轮循环就不需要往下走
                        continue;
                    }
                    for (TaskNode n : schedule) {
                        if (n.getThreadMode() == ThreadMode.MAIN) {

                            postToMain(n,round);

                        } else {

                            postToExecutor(n, executor,round);
                        }


                    }

                    round++;
                    // Posted tasks leave the list, so each task is posted at most once.
                    sorted.removeAll(schedule);
                }

            }
        });

    }


    /**
     * 给主线程加入一个队列
     */
    private void postToMain(TaskNode n,int round) {
        //构造一个消息对象加入主线程的消息队列中
        Runnable action = new Runnable() {
            @Override
            public void run() {
                long s = System.currentTimeMillis();

                n.execute();

                // Offset from start(): a start at 1000 ms and a task beginning at 1250 ms give
                // 250, and the logged end time is that plus costTime.
                long startOffset = s-startTime;
                long costTime = System.currentTimeMillis() - s;
                recordResult(n, startOffset, costTime,round);
            }
        };

        Message2 msg = new Message2(action);

        // runLoop on the start thread takes this message and runs it.
        pending.offer(msg);
    }

    /**
     * Same timing and recording as postToMain, but on a pool thread.
     */
    private void postToExecutor(TaskNode n, Executor executor,int round) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long s = System.currentTimeMillis();

                n.execute();

                long startOffset = s- startTime;
                long costTime = System.currentTimeMillis() - s;
                recordResult(n, startOffset, costTime,round);
            }
        });
    }

    private boolean hasMainThreadTask(List<TaskNode> tasks) {
        if (tasks == null || tasks.isEmpty())
            return false;
        for (TaskNode n : tasks) {
            if (n.getThreadMode() == ThreadMode.MAIN) {
                return true;
            }
        }
        return false;
    }


    /**
     * Runs on the thread that executed the task, whose name is stored. A second result for the
     * same node replaces the first.
     */
    private void recordResult(TaskNode n, long startOffset, long costTime,int round) {
        String taskName = n.getName();
        String threadName = Thread.currentThread().getName();
        results.put(n, new TaskResult(taskName, threadName, costTime, startOffset));

        //唤醒DispatchThread
        if (mainSignal.isEmpty()) {
            mainSignal.offer(new Object());
        }

        //任务为阻塞，数量才减1
        if (n.isBlocking()) {
            latch.countDown();
        }

        LogManager.debug(
                "第" + round + "轮：" +
                        "结束时间"+(startOffset+costTime)+
                        ",消耗时间：" + costTime +
                        ",开始时间:" + startOffset +
                        ",剩余阻塞主线程的任务数" + latch.getCount() +
                        ",任务:" + n.getName() +
                        ",threadName:" + threadName);
    }

    @Override
    public boolean await() {
        try {
            // Waits at most 5000 ms; false means a timeout or an interrupt.
            return latch.await(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * No cleanup or phase change happens here.
     */
    @Override
    public void shutdown() {

    }

    /**
     * 直接在通用线程池中按依赖顺序依次执行任务快照
     */
    private void runAllInPool() {
        List<TaskNode> sorted = new TaskSorter(tasks).getOrderedTasks();
        // Tasks are submitted in sorted order, and each blocks in n.await before running. The
        // SynchronousQueue never holds work, so any submit without an idle thread starts a new
        // one, and each waiting task keeps its own thread.
        Executor executor = new ThreadPoolExecutor(5, Integer.MAX_VALUE, 60,
                TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        for (final TaskNode n : sorted) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    n.await();
                    LogManager.debug("----------execute:" + n.getName() + ",time:" + System.currentTimeMillis());
                    n.execute();
                    latch.countDown();
                }
            });
        }
    }

    /**
     * 直接在通用线程池中按依赖顺序依次执行任务快照
     */
    private void runAllInDeque() {
        List<TaskNode> sorted = new TaskSorter(tasks).getOrderedTasks();
        // With an unbounded queue the pool stays at its seven core threads, and later tasks wait
        // in FIFO order behind those already running.
        Executor executor = new ThreadPoolExecutor(7, 20, 60,
                TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        for (final TaskNode n : sorted) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    n.await();
                    n.execute();
                    latch.countDown();
                }
            });
        }
    }

}
