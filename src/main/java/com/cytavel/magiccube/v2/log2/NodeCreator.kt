/*
 * Contract for building VNode trees from layout view models: it takes a card context, exposes a
 * ViewBuilder, creates nodes for a model and data (optionally with an indexed path), and later
 * binds or updates an existing node with new data. Every create, bind and update call is declared
 * to throw IllegalStateException.
 */
package com.cytavel.magiccube.v2.log2

import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.v2.CardContext
import com.cytavel.magiccube.v2.data.ExpressionContext
import com.cytavel.magiccube.v2.data.IndexedPath
import com.cytavel.magiccube.v2.render2.ViewBuilder

/**
 * 视图创建器
 */
interface NodeCreator {

    fun setContext(context: CardContext)

    fun getBinder(): ViewBuilder

    @Throws(IllegalStateException::class)
    fun createNode(model: LayoutViewModel, data: ExpressionContext): VNode

    /**
     * The path may be null, matching the nullable dataListener a VNode holds.
     */
    @Throws(IllegalStateException::class)
    fun createNode(model: LayoutViewModel, data: ExpressionContext, path: IndexedPath?): VNode

    @Throws(IllegalStateException::class)
    fun bindNode(node: VNode, data: ExpressionContext)

    /**
     * Takes fresh data plus a nullable path, the same pair a VNode keeps as dataCallback and
     * dataListener.
     */
    @Throws(IllegalStateException::class)
    fun updateNode(node: VNode, data: ExpressionContext, path: IndexedPath?)
}
