/*
 * Shows one list or banner item inside a container view and renders it through the card context's
 * renderer and binder. bind chooses the path. A missing context or scope clears the item. A hash
 * code that differs from the holder's view type also clears it. After that, an empty holder
 * creates a node and one with a node updates it. The created node is kept so later binds update
 * instead of rebuilding. autoFit decides whether the container takes the built widget's layout
 * params.
 */
package com.cytavel.magiccube.parser.widget

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.v2.CardContext
import com.cytavel.magiccube.v2.data.ComputedValue
import com.cytavel.magiccube.v2.data.ExpressionContext
import com.cytavel.magiccube.v2.data.IndexedPath
import com.cytavel.magiccube.v2.log2.VNode

/**
 * 自己创建的ViewHolder
 */
class ListItemViewHolder constructor(
    viewGroup: ViewGroup,
    /**父类容器*/
    private val parent: ViewGroup,
    /**数据类型*/
    private val viewType: Int,
    /**视图模型*/
    private val viewModel: LayoutViewModel,
    private val config: CardContext?,
    /**自动适应*/
    private val autoFit: Boolean = true
) : RecyclerView.ViewHolder(viewGroup) {
    /**
     * The same view as itemView; rendered widgets are added here.
     */
    private val container: ViewGroup = viewGroup
    /**
     * Stays null until createNode finishes every step; releaseView resets it.
     */
    private var renderedNode: VNode? = null

    /**
     * Empties the item view, calls onAttached on the old node and drops it, so the next bind
     * creates a fresh node.
     */
    private fun releaseView() {

        val contaner = itemView?.let {
            it as? ViewGroup
        }
        contaner?.removeAllViews()

        renderedNode?.onAttached()
        renderedNode = null
    }

    /**
     * 配置数据
     */
    fun bind(expressionContext: ExpressionContext?, scopeData: ComputedValue) {
        //不满足条件
        if (config == null || expressionContext == null) {
            releaseView()

        }else {
            // For example, a holder made for type 42 bound to an item of type 17 discards its
            // content and rebuilds with this holder's own viewModel, which still belongs to type
            // 42.
            if (scopeData.getHashCodeValue() != viewType) {
                releaseView()
            }
            val node = renderedNode

            if (node == null) {
                //创建VNode
                createNode(config!!, viewModel, expressionContext, scopeData)
            } else {
                updateNode(config!!, node, expressionContext, scopeData)

            }
        }
    }

    private fun createNode(
        cardContext: CardContext,
        model: LayoutViewModel,
        expressionContext: ExpressionContext,
        scopeData: ComputedValue
    ) {
        // Creation failures are printed and give null; the early return leaves renderedNode null,
        // so the next bind tries again.
        val node = runCatching {
            cardContext.getRenderer()?.createNode(
                model,
                expressionContext,
                scopeData as IndexedPath
            )
        }.onFailure { it.printStackTrace() }.getOrNull()
        if (node !is VNode) return

        val widget = runCatching {
            cardContext.getRenderer()?.getBinder()?.setCardContext(cardContext)?.setRenderConfig(cardContext.getRenderConfig())?.build(itemView.context, node)
        }.onFailure { it.printStackTrace() }.getOrNull()
        if (widget !is WidgetContract) return

        //设置样式
        applyLayoutParams(widget)

        // Old content is removed first; if the widget has no view, the method returns before
        // recording the node.
        container.removeAllViews()
        container.addView(widget.view ?: return)

        renderedNode = node
    }

    private fun updateNode(
        cardContext: CardContext,
        node: VNode,
        expressionContext: ExpressionContext,
        scopeData: ComputedValue
    ) {
        // A null renderer makes the call give null without throwing, which still counts as
        // success.
        val isSuc = runCatching {
            cardContext.getRenderer()?.updateNode(
                node,
                expressionContext,
                scopeData as IndexedPath
            )
        }.onFailure { it.printStackTrace() }.isSuccess
        if (!isSuc) return

        runCatching {
            // Only the rebuilt widget's layout params are applied; the container's children are
            // not replaced here.
            val widget = cardContext.getRenderer()?.getBinder()?.setCardContext(cardContext)?.setRenderConfig(cardContext.getRenderConfig())?.build(itemView.context, node)
            if (widget != null) {
                applyLayoutParams(widget)
            }
        }.onFailure { it.printStackTrace() }
    }

    /**
     * 设置参数
     */
    private fun applyLayoutParams(widget: WidgetContract) {
        // With autoFit false, as in the banner, the container keeps its own params; with true, it
        // takes the widget's, even if they are null.
        if (autoFit) {
            container.layoutParams = widget.view?.layoutParams
        }
    }
}
