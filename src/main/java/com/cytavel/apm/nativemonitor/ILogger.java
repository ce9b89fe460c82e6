/*
 * Single-method sink that takes a tag and a message at verbose level.
 */
package com.cytavel.apm.nativemonitor;

/**
 * Where the native crash monitor writes its own messages.
 */
public interface ILogger {
    void v(String tag, String msg);
}
