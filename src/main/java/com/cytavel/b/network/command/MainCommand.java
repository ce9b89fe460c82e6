/*
 * Runs each subclass on the process-wide SharedThreadPool and posts main-thread work through its
 * own HandlerPoster.
 */
package com.cytavel.b.network.command;

import android.content.Context;

import com.cytavel.b.thread.pool.HandlerPoster;
import com.cytavel.b.thread.pool.SharedThreadPool;

public abstract class MainCommand extends AbstractCommand {

  public MainCommand(Context context) {
    super(context, new HandlerPoster(), SharedThreadPool.getInstance());
  }

}
