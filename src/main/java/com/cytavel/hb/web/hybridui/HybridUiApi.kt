/*
 * Declares the contract for hybrid native-view support. It covers finding which registered
 * containers can serve a context and container id, fetching one by view type, registering
 * containers, exposing the view controller, and handling container release and state reports.
 * Lookups take the Android context so an implementation can decide per host whether a container
 * applies.
 */
package com.cytavel.hb.web.hybridui

import android.content.Context
import com.cytavel.hb.web.hybridui.core.EventModel
import com.cytavel.hb.web.hybridui.core.HybridContainer
import com.cytavel.hb.web.hybridui.core.HybridUiState
import com.cytavel.hb.web.hybridui.core.HybridViewBridge

interface HybridUiApi {
    /**
     * 返回可创建View的 类型标识
     *
     * @param context hybrid执行的Android Context
     *
     * @param containerId hybrid的容器id
     */
    fun findViewTypes(context: Context, containerId: String): MutableList<String>

    /**
     * 返回Create控制器
     */
    fun findViewClientFactory(
        context: Context,
        viewType: String,
        containerId: String
    ): HybridContainer?

    /**注册控制器*/
    fun registerViewClientFactory(factory: HybridContainer)

    /**创建管理控制器*/
    fun getNativeViewController(): HybridViewBridge?

    /**容器释放时触发*/
    fun releaseContainer(containerId: String)

    /**状态变更时调用*/
    fun reportViewState(
        traceId: String,
        containerId: String?,
        state: HybridUiState,
        model: EventModel
    )
}
