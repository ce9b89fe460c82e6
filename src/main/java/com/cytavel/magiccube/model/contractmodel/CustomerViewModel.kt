/*
 * Keeps the raw custom-attrs map bound by CustomerViewParser. Its values are untyped, so readers
 * must check each value's type.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.TargetParser
import com.cytavel.magiccube.parser.CustomerViewParser

/** A node drawn by a view the host app registers; its "custom-attrs" are handed to that view. */
@TargetParser(targetClazz = CustomerViewParser::class)
class CustomerViewModel : BaseViewModel() {
    var customAttrs: Map<String, Any?>? = null
}
