/*
 * Node whose update calls the style's applyFor in place of the default rebind, without calling
 * super.
 */
package com.cytavel.magiccube.v2.log2

import com.cytavel.magiccube.model.contractmodel.BaseViewModel

class RefreshNode(viewModel: BaseViewModel, type: String) :
    VNode(viewModel, type) {

    override fun onUpdate() {
        style.applyFor()
    }
}
