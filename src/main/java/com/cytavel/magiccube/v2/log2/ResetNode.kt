/*
 * Node that updates through the style's applyIf and is never returned as a match by
 * VNode.findNodeById.
 */
package com.cytavel.magiccube.v2.log2

import com.cytavel.magiccube.model.contractmodel.BaseViewModel

class ResetNode(viewModel: BaseViewModel, type: String) :
    VNode(viewModel, type) {

    override fun onUpdate() {
        style.applyIf()
    }

}
