/*
 * Queues Tasks or Runnables for execution and removes them while still queued.
 */
package com.cytavel.b.thread;

import com.cytavel.net.contract.Task;

public interface TaskExecutor {

  void submit(Task task);

  void submit(Runnable runnable);

  void remove(Task task);

  void remove(Runnable runnable);
}
