/*
 * Process-wide pool created lazily by getInstance. Its threads come from IoThreadFactory and have
 * sizes derived from the processor count.
 */
package com.cytavel.b.thread.pool;

import com.cytavel.b.thread.factory.IoThreadFactory;

import java.util.concurrent.TimeUnit;

public class SharedThreadPool extends BaseThreadPool {

  /**
   * With 4 processors, core is 4*2+2 = 10 and max is 10*4+2 = 42.
   */
  private static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2 + 2;
  private static final int MAX_POOL_SIZE = CORE_POOL_SIZE * 4 + 2;
  private static final int KEEP_ALIVE_SECONDS = 120;
  private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

  private static SharedThreadPool instance;

  public static SharedThreadPool getInstance() {
    // The first call creates the pool inside the class lock; later calls return the same instance.
    if (instance == null) {
      synchronized (SharedThreadPool.class) {
        if (instance == null) {
          instance = new SharedThreadPool();
        }
      }
    }
    return instance;
  }

  public SharedThreadPool() {
    super(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, KEEP_ALIVE_UNIT,
        new IoThreadFactory());
  }
}
