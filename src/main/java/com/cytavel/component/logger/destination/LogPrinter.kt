/*
 * Base class for log destinations that runs a message through its interceptors, filters by level,
 * then hands the result to a subclass output method. Subclasses supply the formatter and decide
 * where the text goes.
 */
package com.cytavel.component.logger.destination

import com.cytavel.component.logger.model.LogLevel
import com.cytavel.component.logger.model.LogMsgModel

/**
 * 日志打印器（Logcat、文件等）
 *
 */
abstract class LogPrinter(logLevel:LogLevel) {

    /**
     * 可打印的最小日志等级
     */
    var minLevel:LogLevel = logLevel;
    /**
     * Applied front to back by log; an empty list passes the model through unchanged.
     */
    var interceptors = ArrayList<LogInterceptor>()

    /**
     * 配置日志格式化标准
     */
    abstract var formatter: LogFormatter

    /**
     * Messages with no level are dropped before any interceptor runs.
     */
    fun log(model:LogMsgModel){
        model.level ?: return;
        val target = interceptors.fold(model) {
            curModel,interceptor ->
            val resultModel = interceptor.intercept(curModel)
            resultModel
        }

        // 拦截器可能修改了等级，这里重新读取
        if (minLevel.ordinal <= (target.level ?: model.level!!).ordinal) {
            output(target);
        }
    }

    abstract fun output(model: LogMsgModel)
}
