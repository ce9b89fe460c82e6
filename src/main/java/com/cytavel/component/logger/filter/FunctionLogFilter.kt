/*
 * Wraps a lambda as a LogFilter; a message is accepted exactly when the lambda returns true.
 */
package com.cytavel.component.logger.filter

import com.cytavel.component.logger.model.LogMsgModel

class FunctionLogFilter(val filterBlock: (LogMsgModel) -> Boolean) : LogFilter {
    override fun accept(model: LogMsgModel): Boolean {
        return filterBlock.invoke(model)
    }
}
