package com.cytavel.b.network.command;

import android.content.Context;

import com.cytavel.b.thread.pool.HandlerPoster;
import com.cytavel.b.thread.pool.IoThreadPool;

public abstract class IoCommand extends AbstractCommand {

  public IoCommand(Context context) {
    // Each command creates its own IoThreadPool, with its own queue.
    super(context, new HandlerPoster(), new IoThreadPool());
  }
}
