/*
 * Pool sized from the CPU count. It uses the executor's default thread factory, so its threads do
 * not get the shared pool's names or log lines.
 */
package com.cytavel.b.thread.pool;

import java.util.concurrent.TimeUnit;

public class IoThreadPool extends BaseThreadPool {
  /**
   * Twice the processor count; with 4 processors, core is 8 and max is 16.
   */
  private static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2;
  private static final int MAX_POOL_SIZE = CORE_POOL_SIZE * 2;
  private static final int KEEP_ALIVE_SECONDS = 120;
  private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

  public IoThreadPool() {
    super(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, KEEP_ALIVE_UNIT);
  }
}
