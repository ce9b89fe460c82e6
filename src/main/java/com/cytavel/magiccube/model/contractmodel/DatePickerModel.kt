/*
 * Only options is added, and it has no property annotation.
 */
package com.cytavel.magiccube.model.contractmodel

/** A date picker node; options is the look of its wheels. */
class DatePickerModel : BaseViewModel() {
    var options: ImageStyleModel? = null
}
