/*
 * Binds a safe-bottom model using only the base ModelBinder binding, with nothing extra filled.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.model.contractmodel.SafeBottomModel

class SafeBottomBinder(private val safeBottomModel: SafeBottomModel) : ModelBinder(safeBottomModel) {

    override fun applyAll() {
        super.applyAll()
    }
}
