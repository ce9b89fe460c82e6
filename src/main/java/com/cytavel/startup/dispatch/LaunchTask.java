/*
 * Declares the contract a startup task gives the dispatcher: thread placement, executor, priority,
 * enablement, auto-run, dependencies by task class, a follow-up runnable and a finish callback.
 */
package com.cytavel.startup.dispatch;

import java.util.List;
import java.util.concurrent.Executor;

public interface LaunchTask {

    // 该任务优先级
    int getPriority();

    // 是否为主线程
    boolean isMainThread();

    // 获取线程池
    Executor getExecutor();

    // 是否为异步任务
    boolean isAsync();

    // 是否有效
    boolean isEnabled();

    // 启动时是否自动执行
    boolean isAutoRun();

    // 执行任务
    void execute();

    // 当前任务的依赖列表
    List<Class<? extends Task>> getDependencies();

    // 当前任务完成之后执行的一个任务
    Runnable getFollowUp();

    // 设置finish回调
    void setFinishCallback(TaskFinishListener callback);
}
