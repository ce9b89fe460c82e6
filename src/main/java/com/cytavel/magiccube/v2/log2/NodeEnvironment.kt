/*
 * Builds a VNode tree from a template layout, depth first. Each node is created by type, attached
 * to the card context, bound to the data and a path, and updated before its children are made in
 * template order. updateNode rebinds an existing tree to new data in the same way, top down.
 * setContext must come before createNode for nodes to be attached and for countdown callbacks to
 * be wired. Because one shared instance lives in the companion, its context is the one set last.
 */
package com.cytavel.magiccube.v2.log2

import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.v2.CardContext
import com.cytavel.magiccube.v2.data.ExpressionContext
import com.cytavel.magiccube.v2.data.IndexedPath
import com.cytavel.magiccube.v2.render2.DefaultViewBuilder
import com.cytavel.magiccube.v2.render2.ViewBuilder

/**
 * Turns a template's node tree into view nodes (one VNode a template node, children in order) bound to the
 * card's data, with their template values filled from it, and hands them to the view builder.
 */
class NodeEnvironment : NodeCreator {
    private var context: CardContext? = null

    override fun setContext(context: CardContext) {
        this.context = context
    }

    /**
     * Each call returns a new builder, so every countdown redraw configures a builder of its own.
     */
    override fun getBinder(): ViewBuilder = DefaultViewBuilder()

    override fun createNode(model: LayoutViewModel, data: ExpressionContext): VNode = createNode(model, data, null)

    override fun createNode(model: LayoutViewModel, data: ExpressionContext, path: IndexedPath?): VNode =
        create(model, data, path)

    private fun create(model: BaseViewModel, data: ExpressionContext, path: IndexedPath?): VNode {
        // A node without a type cannot be built, so the whole createNode call fails.
        val type = model.type ?: throw IllegalStateException("template node without type")
        val node = VNodeFactory.createVNode(model, type)
        val cardContext = context
        // With no context set, nodes are built unattached and no countdown callback is wired.
        cardContext?.let { node.attachContext(it) }
        // a countdown's tick puts the remaining time into the data: its children are bound to it again and redrawn
        if (node is CountdownNode && cardContext != null) node.setCallback(object : CountdownNode.CountdownCallback {
            // Only the countdown's children are rebound and rebuilt here; the countdown node
            // itself is not updated.
            override fun dispatch(countdownNode: VNode, data: ExpressionContext, path: IndexedPath?) = countdownNode.children.forEach { child ->
                // a child not built yet is bound when it is built
                val view = child.view?.view ?: return@forEach
                updateNode(child, data, path)
                // Rebuilds the child's view, using the card's render config, after its bound
                // values have changed.
                getBinder().setCardContext(cardContext).setRenderConfig(cardContext.getRenderConfig()).build(view.context, child)
            }
        })
        // The node is bound and updated before its children are made, so its onUpdate runs while
        // it has no children yet.
        node.bindData(data)
        node.bindDataListener(path)
        node.onUpdate()
        // the children of a list or banner are its item layouts: its adapter renders them per data entry
        if (type == "list" || type == "banner") return node
        (model as? LayoutViewModel)?.childList?.forEach { childModel ->
            val child = create(childModel, data, path)
            // Each child shares the parent's data and path, and gets its parent link before it is
            // added.
            child.setParentLink(node)
            node.addChild(child)
        }
        return node
    }

    /**
     * Reuses the path the node was last bound with, so only the data changes.
     */
    override fun bindNode(node: VNode, data: ExpressionContext) = updateNode(node, data, node.dataListener)

    override fun updateNode(node: VNode, data: ExpressionContext, path: IndexedPath?) {
        context?.let { node.attachContext(it) }
        node.bindData(data)
        node.bindDataListener(path)
        node.onUpdate()
        // The recursion makes the whole subtree use the same data and path.
        node.children.forEach { updateNode(it, data, path) }
    }

    companion object {
        /**
         * Created on the first call to getInstance.
         */
        private val shared by lazy { NodeEnvironment() }

        fun getInstance(): NodeEnvironment = shared
    }
}
