/*
 * Holds raw template strings bound through QRCodeParser. size is not converted here, so a value
 * like "200rpx" stays text until a reader parses it.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.TargetParser
import com.cytavel.magiccube.model.property.StringProperty
import com.cytavel.magiccube.parser.QRCodeParser

/** A QR code node: the content it encodes, its size and a logo in its middle. */
@TargetParser(targetClazz = QRCodeParser::class)
class QRCodeModel : BaseViewModel() {
    @StringProperty var content: String? = null
    @StringProperty var logo: String? = null
    @StringProperty var size: String? = null
}
