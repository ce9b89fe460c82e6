/*
 * Holds a preset error and replays it: start sends nothing but posts this command itself to the
 * main thread, where run calls onError and then complete, unless the callback is null or already
 * reports isReady.
 */
package com.cytavel.bundlelibrary.business.command.impl;

import android.content.Context;

import com.cytavel.b.network.command.MainCommand;
import com.cytavel.bundlelibrary.business.command.ApiCallback;

/**
 * A task that was refused before it could be sent: starting it hands the error, then completion,
 * to the callback on the main thread.
 */
public class FailedCommand extends MainCommand {

    private final int code;
    private final String message;
    private final ApiCallback<?> callback;

    public FailedCommand(Context context, int code, String message, ApiCallback<?> callback) {
        super(context);
        this.code = code;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void start() {
        postToMain(this);
    }

    @Override
    public void run() {
        if (callback == null || callback.isReady()) {
            return;
        }
        callback.onError(code, message);
        callback.complete();
    }
}
