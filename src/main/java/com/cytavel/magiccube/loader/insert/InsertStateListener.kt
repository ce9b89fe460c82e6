/*
 * Receives show and dismiss events. onDismiss gets the flag that was stored by dismissWithFlag.
 */
package com.cytavel.magiccube.loader.insert

/**
 * 弹框状态监听
 */
interface InsertStateListener {
    fun onShow()
    fun onDismiss(result:Boolean)

    open class Adapter : InsertStateListener {
        override fun onShow() {}
        override fun onDismiss(result: Boolean) {}
    }
}
