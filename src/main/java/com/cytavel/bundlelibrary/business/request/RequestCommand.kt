/*
 * Wraps a Task; execute runs the start handler, if one is set, before starting the task.
 */
package com.cytavel.bundlelibrary.business.request

import com.cytavel.net.contract.Task

class RequestCommand(var command: Task, var callback: EasyCallback<*>? = null) {

    fun execute(){
        callback?.startCallback?.run {
            invoke()
        }
        command.start()
    }

    fun cancel(){
        command.cancel()
    }
}
