/*
 * Binds an edit text model in three steps after the base binding. First it fills the text style
 * block, then the placeholder block, then the model's own input settings: length and line limits,
 * key types, cursor color, menu flag and input regex. Either nested block is skipped when it is
 * null, but the last step always runs.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.model.contractmodel.EditTextModel

class EditTextBinder(editTextModel: EditTextModel) : ModelBinder(editTextModel) {

    private val editModel = editTextModel

    override fun applyAll() {
        super.applyAll()
        editModel.text?.let {
            with(it) {
                fillTemplate(name)
                fillTemplate(weight)
                fillTemplate(color)
                fillTemplate(style)
                fillTemplate(path)
                fillTemplate(defaultPath)
            }
        }

        editModel.place?.let {
            with(it) {
                fillTemplate(color)
                fillTemplate(style)
                fillTemplate(name)
            }
        }

        with(editModel) {
            fillTemplate(maxLength)
            fillTemplate(maxLines)
            fillTemplate(returnKeyType)
            fillTemplate(cursorColor)
            fillTemplate(keyType)
            fillTemplate(showMenu)
            fillTemplate(inputRegex)
        }
    }

}
