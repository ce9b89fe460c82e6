/*
 * Base Task that holds the application context, a Poster for main-thread work and a TaskExecutor.
 * start queues the command itself on the executor. postToMain and the pool helpers let subclasses
 * move work between threads.
 */
package com.cytavel.b.network.command;

import android.content.Context;

import com.cytavel.net.contract.Task;
import com.cytavel.b.thread.Poster;
import com.cytavel.b.thread.TaskExecutor;

public abstract class AbstractCommand implements Task {

  protected Context context;
  protected Poster mainPoster;
  protected TaskExecutor threadPool;
  protected volatile boolean cancelled;

  public AbstractCommand(Context context, Poster mainPoster, TaskExecutor threadPool) {
    // Keeps the application context rather than the caller's, so a command does not hold a
    // short-lived context.
    this.context = context.getApplicationContext();
    this.mainPoster = mainPoster;
    this.threadPool = threadPool;

  }

  protected String getString(int resId) {
    return this.context.getString(resId);
  }

  protected boolean isCancelled() {
    return cancelled;
  }

  @Override
  public void start() {
    threadPool.submit(this);
  }

  protected void submitToPool(Runnable runnable) {
    threadPool.submit(runnable);
  }

  protected void removeFromPool(Runnable runnable) {
    threadPool.remove(runnable);
  }

  protected void postToMain(Runnable runnable) {
    mainPoster.post(runnable);
  }

  @Override
  public void cancel() {
    // Removal only affects a command that is still queued; a running command must check
    // isCancelled itself.
    cancelled = true;
    threadPool.remove(this);
  }

}
