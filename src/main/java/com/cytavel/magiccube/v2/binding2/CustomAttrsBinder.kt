/*
 * After the base binding, fills each custom attribute value as a template, turning a null value
 * into an empty string first.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.model.contractmodel.CustomerViewModel

class CustomAttrsBinder(customerViewModel: CustomerViewModel) : ModelBinder(customerViewModel) {

    private val customModel = customerViewModel

    override fun applyAll() {
        super.applyAll()
        customModel.customAttrs?.forEach {
            fillTemplate(it.value?.toString() ?: "")
        }
    }

}
