/*
 * Runs posted runnables on the main thread, now or after a delay in milliseconds.
 */
package com.cytavel.b.thread.pool;

import android.os.Handler;
import android.os.Looper;

import com.cytavel.b.thread.Poster;

public class HandlerPoster implements Poster {
  private Handler handler;
  public HandlerPoster() {
       // Bound to the main looper, so posts from any thread run on the main thread.
       handler = new Handler(Looper.getMainLooper());
  }


  @Override
  public void post(Runnable r) {
    handler.post(r);
  }

  @Override
  public void postDelayed(Runnable r, long delayMillis) {
    handler.postDelayed(r,delayMillis);
  }
}
