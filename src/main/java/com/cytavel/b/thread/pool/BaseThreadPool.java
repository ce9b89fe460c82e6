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
   * Static and unbounded, so every pool shares one queue. Because it never fills, a pool never
   * grows past its core size, and the maximum size and keep-alive have no effect.
   */
  private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();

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
    // The returned Future is dropped, so an exception thrown by the task is held in it and never
    // reported.
    executor.submit(task);
  }

  @Override
  public void submit(Runnable runnable) {
    executor.submit(runnable);
  }

  @Override
  public void remove(Runnable runnable) {
    // submit wraps work in a FutureTask, so removing the original Runnable does not find the
    // queued wrapper.
    executor.remove(runnable);
  }

  @Override
  public void remove(Task task) {
    executor.remove(task);
  }}
