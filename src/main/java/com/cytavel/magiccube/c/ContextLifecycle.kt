package com.cytavel.magiccube.c

/**
 * Description :生命周期接口
 */
interface ContextLifecycle {
    /**
     * activity退出时调用，用来清理资源
     */
    fun release()

    /**
     * activity onPause 时回调
     */
    fun onPauseChanged(resumed: Boolean)

    /**
     * activity onStop 时回调
     */
    fun onStopChanged(started: Boolean)
}
