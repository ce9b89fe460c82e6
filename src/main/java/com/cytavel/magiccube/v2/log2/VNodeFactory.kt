package com.cytavel.magiccube.v2.log2

import com.cytavel.magiccube.model.contractmodel.BaseViewModel

object VNodeFactory {

    /**
     * 支持不同的虚拟节点
     */
    fun createVNode(viewModel: BaseViewModel, type: String): VNode {
        // "TextInput" and the countdown ("counting") get specialised nodes; every other type
        // becomes a plain VNode here.
        return when (type) {
            "TextInput" -> {
                TextInputNode(viewModel, type)
            }
            "counting" -> {
                CountdownNode(viewModel, type)
            }
            else -> {
                return VNode(viewModel, type)
            }
        }
    }
}
