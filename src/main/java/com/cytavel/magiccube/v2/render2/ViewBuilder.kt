/*
 * Declares a chainable builder that turns a VNode into a WidgetContract. Callers set the render
 * config and card context, which both return the builder, before calling build.
 */
package com.cytavel.magiccube.v2.render2

import android.content.Context
import com.cytavel.magiccube.parser.widget.WidgetContract
import com.cytavel.magiccube.v2.CardContext
import com.cytavel.magiccube.v2.config.RenderConfig
import com.cytavel.magiccube.v2.log2.VNode

interface ViewBuilder {

    /**
     * 设置渲染相关配置
     */
    fun setRenderConfig(config: RenderConfig?): ViewBuilder

    /**
     * 设置上下文
     */
    fun setCardContext(context: CardContext): ViewBuilder

    /**
     * 根据 VNode 构建 WidgetContract
     */
    fun build(context: Context, vNode: VNode): WidgetContract?
}
