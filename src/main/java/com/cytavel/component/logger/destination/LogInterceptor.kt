/*
 * Defines one step in a printer's chain that takes a log message model and returns the model the
 * next step should see.
 */
package com.cytavel.component.logger.destination

import com.cytavel.component.logger.model.LogMsgModel

/**
 *描述：日志拦截器，对LogMsgModel内容进行拦截，拦截器按加入的先后顺序依次执行
 */
interface LogInterceptor {
    fun intercept(model:LogMsgModel):LogMsgModel;
}
