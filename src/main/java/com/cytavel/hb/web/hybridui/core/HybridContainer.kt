package com.cytavel.hb.web.hybridui.core

import android.content.Context

/**
 * 用于处理前端中多个网页的管理
 */
public interface HybridContainer {

    /**
     * Identifies this container; canHandle receives a containerId to decide whether it applies.
     */
    public val containerId: String

    /**
     * Empty default, so implementations that ignore a new id need not override it.
     */
    public fun setContainerId(containerId: String) {
    }

    /**
     * 创建一个 NativeViewHandler，用来对这个 HybridView 的逻辑做封装实现
     *
     * @param context           上下文参数
     * @param webContainer      网页容器，用于处理前后端交互
     * @return 一个响应HybridView的Handler对象
     */
    public fun createHandler(context: Context, webContainer: HybridWebContainer): HybridViewFactory

    /**
     * 通过 containerId，检查是否可以处理
     *
     * @param context     上下文参数
     * @param containerId 容器 ID
     *
     * @return 是否可以处理，默认为 true
     */
    public fun canHandle(context: Context, containerId: String): Boolean = true
}
