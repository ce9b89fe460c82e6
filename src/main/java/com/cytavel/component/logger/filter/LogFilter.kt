/*
 * Contract that decides, one message at a time, whether a LogMsgModel is accepted.
 */
package com.cytavel.component.logger.filter

import com.cytavel.component.logger.model.LogMsgModel

interface LogFilter {

    fun accept(model: LogMsgModel): Boolean
}
