/*
 * Callback through which route handlers and listeners report completion or an error code.
 */
package com.cytavel.router;

public interface RouteCallback {
    void onComplete();

    /**
     * 错误发生，当前上下文未处理
     */
     void onError(int code);
}
