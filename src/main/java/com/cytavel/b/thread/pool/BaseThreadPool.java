package com.cytavel.b.thread.pool;

import com.cytavel.net.contract.Task;
import com.cytavel.b.thread.TaskExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BaseThreadPool implements TaskExecutor {

  /**
   * Unbounded, and one per pool. Because it never fills, a pool never
   * grows past its core size, and the maximum size and keep-alive have no effect.
   */
  private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();

  private ThreadPoolExecutor executor;

  protected BaseThreadPool(int poolSize, int maxPoolSize,
      int keepAliveSeconds, TimeUnit keepAliveUnit) {
    executor = new ThreadPoolExecutor(poolSize, maxPoolSize, keepAliveSeconds, keepAliveUnit,
        workQueue);
  }

  protected BaseThreadPool(int poolSize, int maxPoolSize,
      int keepAliveSeconds, TimeUnit keepAliveUnit, ThreadFactory threadFactory) {
    executor = new ThreadPoolExecutor(poolSize, maxPoolSize, keepAliveSeconds, keepAliveUnit,
        workQueue, threadFactory);
  }

  @Override
  public void submit(Task task) {
    // The task is queued as is, so an exception thrown by it reaches the worker thread's
    // handler.
    executor.execute(task);
  }

  @Override
  public void submit(Runnable runnable) {
    executor.execute(runnable);
  }

  @Override
  public void remove(Runnable runnable) {
    // submit queues work as is, so removing the original Runnable finds it while it is still
    // queued.
    executor.remove(runnable);
  }

  @Override
  public void remove(Task task) {
    executor.remove(task);
  }}
