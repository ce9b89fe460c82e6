package com.cytavel.magiccube.c

import com.quickjs.JSContext

/**
 * Description : js上下文的获取
 */
interface JsContextProvider {
    /**
     * 获取QuickJS执行环境
     */
     fun acquireContext(): JSContext

    /**
     * 释放QuickJS执行环境
     */
     fun releaseContext(jsContext: JSContext)
}
