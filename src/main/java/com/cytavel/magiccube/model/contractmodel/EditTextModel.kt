/*
 * StyleModel.parseNode fills this for nodes typed "TextInput". Hyphenated keys such as
 * "max-length" go to these fields, text and place are decoded straight into FontModel, and numbers
 * stay strings.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.property.StringProperty

/** A text input: its text and hint fonts, limits, keyboard and return key, cursor colour, menu and input filter. */
class EditTextModel : BaseViewModel() {
    var text: FontModel? = null
    var place: FontModel? = null
    @StringProperty var maxLength: String? = null
    @StringProperty var maxLines: String? = null
    @StringProperty var returnKeyType: String? = null
    @StringProperty var cursorColor: String? = null
    @StringProperty var keyType: String? = null
    @StringProperty var showMenu: String? = null
    @StringProperty var inputRegex: String? = null
}
