/*
 * ThreadFactory used by SharedThreadPool. Each worker thread gets a numbered name, the group, and
 * fixed daemon and priority settings, so workers do not inherit them from whichever thread
 * triggers their creation.
 */
package com.cytavel.b.thread.factory;

import com.talrelia.cknetworking.log.Logger;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names threads "CytaVel-io-thread-N" with N starting at 1, and logs each thread it creates.
 */
public class IoThreadFactory implements ThreadFactory {

  //线程组
  private final ThreadGroup threadGroup;
  /**
   * Atomic so threads created at the same time still get distinct numbers; each factory counts
   * from its own start.
   */
  private final AtomicInteger threadNumber = new AtomicInteger(1);
  //线程名称
  private final String namePrefix;

  public IoThreadFactory() {
    SecurityManager securityManager = System.getSecurityManager();
    // Uses the security manager's thread group when one is installed, otherwise the creating
    // thread's group.
    threadGroup =
        securityManager != null ? securityManager.getThreadGroup()
            : Thread.currentThread().getThreadGroup();
    namePrefix = "CytaVel-io-thread-";
  }


  @Override
  public Thread newThread(Runnable r) {
    //线程组 线程任务 名字
    Thread thread =
        new Thread(threadGroup, r, namePrefix + threadNumber.getAndIncrement(), 0);
    // A new thread inherits daemon status and priority from its creator; this resets both to
    // non-daemon and normal priority.
    if (thread.isDaemon()) {
      thread.setDaemon(false);
    }
    if (thread.getPriority() != Thread.NORM_PRIORITY) {
      thread.setPriority(Thread.NORM_PRIORITY);
    }

    Logger.info("CytaVel ThreadPool","create IO thread ," + "id-"+thread.getId()+ "name-"+thread.getName());
    return thread;
  }
}
