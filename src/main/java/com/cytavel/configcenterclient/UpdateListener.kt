/*
 * Declares success and failure callbacks for a module update.
 */
package com.cytavel.configcenterclient

/**
 * 模块更新监听器
 */
interface UpdateListener {

    fun onSuccess()

    fun onFailure()
}
