/*
 * Turns a VNode tree into widgets inside a ContainerWidget. build reuses the container already set
 * as the node view's listener, or creates one from the node's engine, then builds the node and
 * attaches it. buildNode places RefreshNode and ResetNode flat beside their own children in one
 * container. Other nodes become a widget whose children are built into it when it is itself a
 * ContainerWidget. setRenderConfig and setCardContext must be called before build for new widgets
 * to receive them.
 */
package com.cytavel.magiccube.v2.render2

import android.content.Context
import android.view.ViewGroup
import com.cytavel.magiccube.parser.engine.Engine
import com.cytavel.magiccube.parser.widget.ContainerWidget
import com.cytavel.magiccube.parser.widget.WidgetContract
import com.cytavel.magiccube.v2.CardContext
import com.cytavel.magiccube.v2.WidgetFactory
import com.cytavel.magiccube.v2.config.RenderConfig
import com.cytavel.magiccube.v2.log2.RefreshNode
import com.cytavel.magiccube.v2.log2.ResetNode
import com.cytavel.magiccube.v2.log2.VNode

class DefaultViewBuilder : ViewBuilder {

    /**
     * Null until setRenderConfig is called; passed unchanged to WidgetFactory.create for newly
     * made widgets.
     */
    private var renderConfig: RenderConfig? = null

    /**
     * When null, reused and new widgets get no event binding.
     */
    private var cardContext: CardContext? = null

    override fun setRenderConfig(config: RenderConfig?): ViewBuilder {
        this.renderConfig = config
        return this
    }

    override fun setCardContext(context: CardContext): ViewBuilder {
        this.cardContext = context
        return this
    }

    override fun build(context: Context, vNode: VNode): WidgetContract? {
        // If the node's view already has a listener, that listener is reused, cast to
        // ContainerWidget, so a rebuild renders into the same container. Otherwise a new container
        // gets an engine created from the view model's engine.
        val containerWidget = if (vNode.view?.getListener() == null) ContainerWidget(context).apply {
            updateEngine(Engine.create(vNode.viewModel.engine))
        } else {
            vNode.view!!.getListener() as ContainerWidget
        }

        val viewWidget = buildNode(context, vNode, containerWidget)
        viewWidget?.apply {
            // For the root, the container takes its size from the built widget's layout params.
            // Fixed sizes grow by the engine margins, truncated to Int: a width of 300 with left
            // 10.7 and right 20 gives 330. MATCH_PARENT and WRAP_CONTENT are copied unchanged.
            if (vNode.isRoot) {
                // 有可能自身布局宽高被改变了，重新刷新一下
                val params = view!!.layoutParams
                val paramsWidth = params.width
                val paramsHeight = params.height
                var rootMarginTop = 0f
                var rootMarginBottom = 0f
                var rootMarginLeft = 0f
                var rootMarginRight = 0f
                // Without an engine all margins stay 0, so fixed sizes are copied as is.
                getEngine()?.let {
                    rootMarginTop = it.top
                    rootMarginBottom = it.bottom
                    rootMarginLeft = it.left
                    rootMarginRight = it.right
                }
                val layoutParams = (containerWidget.view as ViewGroup).layoutParams
                if (layoutParams != null) {
                    if (paramsWidth == ViewGroup.LayoutParams.MATCH_PARENT || paramsWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        (containerWidget.view as ViewGroup).layoutParams.width = paramsWidth
                    } else {
                        (containerWidget.view as ViewGroup).layoutParams.width =
                            paramsWidth + rootMarginLeft.toInt() + rootMarginRight.toInt()
                    }
                    if (paramsHeight == ViewGroup.LayoutParams.MATCH_PARENT || paramsHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        (containerWidget.view as ViewGroup).layoutParams.height = paramsHeight
                    } else {
                        (containerWidget.view as ViewGroup).layoutParams.height =
                            paramsHeight + rootMarginTop.toInt() + rootMarginBottom.toInt()
                    }
                } else {
                    // The container had no layout params, so new ones are built with the same size
                    // rules and assigned.
                    val lp =
                        ViewGroup.LayoutParams(paramsWidth, paramsHeight)
                    if (paramsWidth == ViewGroup.LayoutParams.MATCH_PARENT || paramsWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        lp.width = paramsWidth
                    } else {
                        lp.width = paramsWidth + rootMarginLeft.toInt() + rootMarginRight.toInt()
                    }
                    if (paramsHeight == ViewGroup.LayoutParams.MATCH_PARENT || paramsHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        lp.height = paramsHeight
                    } else {
                        lp.height = paramsHeight + rootMarginTop.toInt() + rootMarginBottom.toInt()
                    }
                    (containerWidget.view as ViewGroup).layoutParams = lp
                }

                (containerWidget.view as ViewGroup).clipChildren =
                    vNode.viewModel.layout?.clipChildren ?: true
                (containerWidget.view as ViewGroup).clipToPadding =
                    vNode.viewModel.layout?.clipChildren ?: true
            }
            // Skipped when the container already holds the widget, so a reused widget is not added
            // twice.
            attachWidget(containerWidget, this)
        }
        // Returns the container, not the built node widget, even when buildNode returned null.
        return containerWidget
    }

    private fun buildNode(
        context: Context,
        vNode: VNode,
        container: ContainerWidget?
    ): WidgetContract? {
        // Refresh and reset nodes are inserted into the caller's container next to their children;
        // every other node is built as a nested widget tree.
        return if (vNode is RefreshNode || vNode is ResetNode) {
            buildWidget(context, vNode, container)
        } else {
            buildContainer(context, vNode, container)
        }
    }

    private fun buildWidget(
        context: Context,
        vNode: VNode,
        container: ContainerWidget?
    ): WidgetContract? {
        val widget = reuseOrCreate(context, vNode) ?: return null
        // 更新 vNode 中对 widget 的绑定
        vNode.view = widget
        // 设置新的 Listener
        widget.setListener(container)
        // 如果未被挂在，那么直接添加
        attachWidget(container, widget)

        // 释放在 pending 状态中的子节点
        releaseChildrenFrom(vNode, container)

        if (vNode.children.isNotEmpty()) {
            // Each child is inserted at the widget's current index. With the widget at 2 and
            // children A, B, the result is A at 2, B at 3 and the widget at 4.
            vNode.children.forEachIndexed { i, child ->
                // 每次插入后 widget 的位置会后移，需重新获取
                val index = if (container == null) {
                    -1
                } else {
                    container.indexOfWidget(widget)
                }
                // A negative index, which a null container always gives, skips building that
                // child.
                if (index >= 0) {
                    // 将 小弟 节点构建到 container 里
                    val childWidget = buildNode(context, child, container)
                    // 将 小弟 View 插入容器中
                    if (childWidget != null && container != null && !container.hasParent(
                            childWidget
                        )
                    ) {
                        // 被添加之前必须分离父子关系
                        childWidget.onDetach()
                        container.addWidget(childWidget, index)
                    }
                }
            }
        }
        return widget
    }

    private fun buildContainer(
        context: Context,
        vNode: VNode,
        container: ContainerWidget?
    ): WidgetContract? {
        val widget = reuseOrCreate(context, vNode) ?: return null
        // 缓存新 widget
        vNode.view = widget
        // The order is needed: the previous state is released before bindModel, and onStart runs
        // only after the model is bound.
        widget.let { view ->
            // 绑定模板信息
            view.bindTemplate(vNode.style)
            // 绑定父级 Listener
            view.setListener(container)
            // 载入前清理上次的状态
            vNode.onRelease()

            view.bindModel(
                vNode.viewModel,
                vNode.style
            )
            // 设置就绪状态
            vNode.onStart()
        }
        // Only container widgets recurse. Each child is appended via attachWidget, which does
        // nothing when buildNode returned null.
        if (widget is ContainerWidget) {
            vNode.children.forEach { child ->
                val childWidget = buildNode(context, child, widget)
                attachWidget(widget, childWidget)
            }
        }
        return widget
    }

    private fun releaseChildrenFrom(vNode: VNode, container: ContainerWidget?) {
        // The pendingChildren lock is held for the whole removal and the final release.
        synchronized(vNode.pendingChildren) {
            vNode.pendingChildren.apply {
                if (isNotEmpty()) {
                    forEach { node ->
                        if (node.view != null) {
                            container?.removeWidget(node.view!!)
                        }
                        // Refresh and reset nodes sit flat beside their children in the container,
                        // so their children's widgets must also be removed one by one.
                        if (node is ResetNode || node is RefreshNode) {
                            node.children.forEach { child ->
                                if (child.view != null) {
                                    container?.removeWidget(child.view!!)
                                }
                                // 既然要清掉 node，那么顺带清掉其子节点
                            }
                        }
                    }
                }
                // Called even when the pending list is empty.
                vNode.releaseChildren()
            }
        }
    }

    /**
     * A null container or widget makes this a no-op. The widget is detached from any previous
     * parent and then appended at the end.
     */
    private fun attachWidget(container: ContainerWidget?, widget: WidgetContract?) {
        if (container == null) return
        if (widget == null) return
        // 如果未被挂在，那么直接添加
        if (!container.hasParent(widget)) {
            // 被添加之前必须分离父子关系
            widget.onDetach()
            container.addWidget(widget)
        }
    }

    /**
     * A cached vNode.view is reused as is. Either way, events are bound only when a card context
     * is set, and the template is rebound from the node's style. Returns null only when there is
     * no cached view and the factory returns null.
     */
    private fun reuseOrCreate(context: Context, vNode: VNode): WidgetContract? {
        // 复用目标
        return (vNode.view
            ?: // 创建新目标
            WidgetFactory.create(
                context,
                vNode,
                cardContext,
                renderConfig
            )
                )?.apply {
                    // 事件监听
                    cardContext?.let { bindEvents(it) }
                    // 绑定模板信息
                    bindTemplate(vNode.style)
                }
    }
}
