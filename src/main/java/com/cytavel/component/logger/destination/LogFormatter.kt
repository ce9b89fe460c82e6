/*
 * Defines the contract that turns one log message model into the final text a printer writes, so
 * each printer can swap its layout without changing how it outputs.
 */
package com.cytavel.component.logger.destination

import com.cytavel.component.logger.model.LogMsgModel

/**
 *描述：日志格式化标准，自定义Printer需要实现对应的格式化器
 */
interface LogFormatter {
    fun format(model:LogMsgModel):String;
}
