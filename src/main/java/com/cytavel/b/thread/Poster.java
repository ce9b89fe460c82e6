/*
 * Schedules runnables now or after a delay, in milliseconds in HandlerPoster.
 */
package com.cytavel.b.thread;

public interface Poster {

  void post(Runnable runnable);

  void postDelayed(Runnable runnable, long delay);
}
