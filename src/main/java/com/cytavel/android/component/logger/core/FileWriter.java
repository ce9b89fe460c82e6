/*
 * Appends strings to a file on a background thread. Each instance submits one WriteTask to a
 * shared pool when it is built. write queues a string and wakes the task, which opens the file in
 * append mode and writes each queued string on its own line, flushing after each one. The task
 * keeps its pool thread until it is interrupted or fails, and then closes the file.
 */
package com.cytavel.android.component.logger.core;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class FileWriter {
  public static final String LOG_FILE_TAG = "LoggerFile";
  // Sets the amount of time an idle thread will wait for a task before terminating
  private static final int KEEP_ALIVE_SECONDS = 120;

  // Sets the initial thread pool size to 1
  private static final int CORE_POOL_SIZE = 1;

  // Sets the maximum thread pool size
  private static final int MAX_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2 + 1;

  // Sets the Time Unit to seconds
  private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

  /**
   * A SynchronousQueue holds no tasks, so every submit needs a free or new thread. Because each
   * WriteTask keeps its thread, at most MAX_POOL_SIZE instances can run at once, and a further
   * submit is rejected by the default abort policy.
   */
  private static final BlockingQueue<Runnable> taskQueue = new SynchronousQueue<>();

  private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
      return new Thread(runnable, LOG_FILE_TAG + " Task #" + this.count.getAndIncrement());
    }
  };

  private static final ThreadPoolExecutor executor =
      new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, KEEP_ALIVE_UNIT,
          taskQueue, THREAD_FACTORY);

  /**
   * Any thread can add to this queue through write; only this instance's task drains it.
   */
  private final ConcurrentLinkedQueue<String> pending = new ConcurrentLinkedQueue<>();
  private final byte[] lock = new byte[0];
  private String filePath;
  private boolean debug;

  public FileWriter(String filePath, boolean enabled) {
    this.filePath = filePath;
    this.debug = enabled;
    executor.submit(new WriteTask());
  }

  /**
   * The add happens outside the lock, and the notify under the lock wakes the task if it is
   * waiting.
   */
  public void write(String msg) {
    pending.add(msg);
    synchronized (lock) {
      try {
        lock.notifyAll();
      } catch (Exception e) {
        if (debug) {
          Log.e(LOG_FILE_TAG, "WriteTask exception occurred", e);
        }
      }
    }
  }

  private class WriteTask implements Runnable {

    @Override public void run() {

      // With an empty path the task ends at once, and queued strings are never written.
      if (TextUtils.isEmpty(filePath)) {
        return;
      }
      File file = new File(filePath);
      BufferedWriter bufferedWriter = null;
      OutputStreamWriter writer = null;
      try {
        // For a path with no parent directory, getParentFile returns null; the exception that
        // follows is caught below and ends the task.
        if (!file.getParentFile().exists()) {
          //noinspection ResultOfMethodCallIgnored
          file.getParentFile().mkdirs();
        }
        //noinspection ResultOfMethodCallIgnored
        file.createNewFile();
        if (!file.exists()) {
          return;
        }
        FileOutputStream outputStream = new FileOutputStream(file, true);
        writer = new OutputStreamWriter(outputStream);
        bufferedWriter = new BufferedWriter(writer);
        while (!Thread.interrupted()) {
          // Polling and waiting under the same lock keeps a notify from arriving in between: a
          // string added after an empty poll is signalled only once wait has released the lock.
          synchronized (lock) {
            String msg = pending.poll();
            if (msg == null) {
              // An interrupt throws InterruptedException here, which leaves the loop through the
              // catch and closes the streams.
              lock.wait(); // 线程中断时会抛出 InterruptedException
            } else {
              bufferedWriter.write(msg);
              bufferedWriter.newLine();
              bufferedWriter.flush();
            }
          }
        }
      } catch (Exception e) {
        if (debug) {
          Log.e(LOG_FILE_TAG, "WriteTask exception occurred", e);
        }
      } finally {
        if (bufferedWriter != null) {
          try {
            bufferedWriter.close();
          } catch (Exception e) {
            if (debug) {
              Log.e(LOG_FILE_TAG, "WriteTask exception occurred", e);
            }
          }
        }
        if (writer != null) {
          try {
            writer.close();
          } catch (Exception e) {
            if (debug) {
              Log.e(LOG_FILE_TAG, "WriteTask exception occurred", e);
            }
          }
        }
      }
    }
  }
}
