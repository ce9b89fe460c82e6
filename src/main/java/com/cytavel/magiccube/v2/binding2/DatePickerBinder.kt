/*
 * Runs the base binding, then fills the date picker's option fields: color, radius, alpha, margin,
 * height, gravity, padding and width. When options is null, only the base binding runs.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.model.contractmodel.DatePickerModel

class DatePickerBinder(datePickerModel: DatePickerModel) : ModelBinder(datePickerModel) {

    private val pickerModel = datePickerModel

    override fun applyAll() {
        super.applyAll()
        pickerModel.options?.let {
            with(it) {
                fillTemplate(color)
                fillTemplate(radius)
                fillTemplate(alpha)
                fillTemplate(margin)
                fillTemplate(height)
                fillTemplate(gravity)
                fillTemplate(padding)
                fillTemplate(width)
            }
        }
    }

}
