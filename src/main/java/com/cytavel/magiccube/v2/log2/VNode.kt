/*
 * Virtual tree node that pairs a view model with its widget, its parent and child links, and its
 * bound data and indexed path. A style binder is created from the model once, and the setters keep
 * it in step with the node's parent, card context, data and current path. Stop, destroy, detach,
 * visibility, attach and recycle pass recursively to children; start and release do not. Children
 * can be parked in pendingChildren and are later either re-attached in bulk by releaseChildren or
 * taken back by restoreChildren.
 */
package com.cytavel.magiccube.v2.log2

import android.graphics.Bitmap
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.parser.widget.WidgetContract
import com.cytavel.magiccube.util.CommonUtils
import com.cytavel.magiccube.v2.CardContext
import com.cytavel.magiccube.v2.binding2.BinderFactory
import com.cytavel.magiccube.v2.data.ExpressionContext
import com.cytavel.magiccube.v2.data.IndexedPath
import java.util.Collections

/**
 * 虚拟节点
 */
open class VNode(val viewModel: BaseViewModel, val type: String) {

    var parent: VNode? = null

    var view: WidgetContract? = null

    var dataCallback: ExpressionContext? = null

    var dataListener: IndexedPath? = null

    private var context: CardContext? = null

    /**
     * Created once per node from the view model; parent, context, data and path reach it only
     * through the setters below.
     */
    val style = BinderFactory.create(viewModel)
    /**
     * 找到有效字段
     */
    fun findStyle(key: String?) = style.getValue(key)

    /**
     * Guarded by synchronized blocks on the list itself, so the add-all and iterate-then-clear
     * steps run as one unit.
     */
    var pendingChildren: MutableList<VNode> = Collections.synchronizedList(mutableListOf<VNode>())

    var children: MutableList<VNode> = Collections.synchronizedList(mutableListOf<VNode>())

    /**
     * Keeps the style tree shaped like the node tree; passing null detaches both.
     */
    fun setParentLink(parent: VNode?) {
        this.parent = parent
        this.style.parent = parent?.style
    }

    fun attachContext(context: CardContext) {
        this.context = context
        style.setCardContext(context)
    }

    fun bindData(data: ExpressionContext) {
        this.dataCallback = data
        style.setData(data)
    }

    fun bindDataListener(indexedPath: IndexedPath?) {
        this.dataListener = indexedPath
        style.currentNode = indexedPath
    }

    /**
     * Equal nodes are not added twice.
     */
    fun addChild(node: VNode) {
        if (!children.contains(node)) {
            children.add(node)
        }
    }

    // 将子节点移入待处理列表
    fun moveChildren(elements: List<VNode>) {
        synchronized(pendingChildren) {
            pendingChildren.addAll(elements)
        }
        // Children are removed outside the lock after being queued, so a node can be in both lists
        // briefly.
        children.removeAll(elements)
    }

    // 处理并清空待处理的子节点
    fun releaseChildren() {
        // Each pending node gets onAttached, which recurses into its own children and refreshes
        // views, before the list is emptied.
        synchronized(pendingChildren) {
           pendingChildren.forEach {
               it.onAttached()
           }
            pendingChildren.clear()
        }
    }

    // 将全部子节点移入待处理列表
    fun restoreChildren() {
        synchronized(pendingChildren) {
            pendingChildren.addAll(children)
        }
        children.clear()
    }

    /**
     * Depth-first, checking this node before its children; a blank or null id returns null, and a
     * ResetNode is never matched itself although its children are searched.
     */
    fun findNodeById(nodeId: String?): VNode? {
        if (nodeId.isNullOrBlank()) {
            return null
        }
        if (nodeId == viewModel.nodeId && this !is ResetNode) {
            return this
        }
        children.forEach {
            it.findNodeById(nodeId)?.let { node ->
                return node
            }
        }
        return null
    }

    /**
     * 是否是根节点
     */
    val isRoot: Boolean
        get() {
            // True exactly when there is no parent.
            return parent?.let {
                return false
            } ?: true
        }


    /**
     * Does nothing and does not reach children; subclasses hook in here.
     */
    open fun onRelease() {
    }

    /**
     * 开始
     */
    open fun onStart() {
    }

    /**
     * Recurses through all descendants; subclasses that override must call super to keep that.
     */
    open fun onStop() {
        children.forEach { it.onStop() }
    }

    open fun onDestroy() {
        children.forEach { it.onDestroy() }
    }

    open fun onDetached() {
        children.forEach { it.onDetached() }
    }

    open fun onVisibilityChanged(visibility: Boolean) {
        children.forEach { it.onVisibilityChanged(visibility) }
    }

    /**
     * 找到根父级
     */
    fun findRootParent(): VNode? {
        // 递归算法
        return parent?.let { parent ->
            if (parent.isRoot) {
                parent
            } else {
                parent.findRootParent()
            }
        }
    }

    /**
     * 截图
     */
    fun captureBitmap(): Bitmap? {
        // Returns null when no widget or Android view is attached.
        return view?.view?.let {
            CommonUtils.captureViewBitmap(it)
        }
    }

    /**
     * Children are attached before this node's own view refresh.
     */
    open fun onAttached() {
        children.forEach { it.onAttached() }
        view?.refresh()
    }

    open fun onRecycle() {
        children.forEach { it.onRecycle() }
    }

    private fun hasAction() = viewModel.action?.response?.data != null

    /**
     * RefreshNode and ResetNode replace this with applyFor and applyIf and do not call super.
     */
    open fun onUpdate() {
        style.rebind()
    }


}
