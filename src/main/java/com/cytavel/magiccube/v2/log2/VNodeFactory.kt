package com.cytavel.magiccube.v2.log2

import com.cytavel.magiccube.model.contractmodel.BaseViewModel

object VNodeFactory {

    /**
     * 支持不同的虚拟节点
     */
    fun createVNode(viewModel: BaseViewModel, type: String): VNode {
        // Only "TextInput" gets a specialised node; every other type, including countdown ones,
        // becomes a plain VNode here.
        return when (type) {
            "TextInput" -> {
                TextInputNode(viewModel, type)
            }
            else -> {
                return VNode(viewModel, type)
            }
        }
    }
}
