/*
 * Callback that receives a node with its bound expression context and nullable indexed path when
 * that node reports a change.
 */
package com.cytavel.magiccube.v2.log2

import com.cytavel.magiccube.v2.data.ExpressionContext
import com.cytavel.magiccube.v2.data.IndexedPath

interface NodeCallback {

    /**
     * 通知
     */
    fun dispatch(vNode: VNode, binder: ExpressionContext, listener: IndexedPath?)
}
