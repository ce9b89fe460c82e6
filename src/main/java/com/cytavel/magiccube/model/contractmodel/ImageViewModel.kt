/*
 * Filled directly by StyleModel.parseNode from "src", "fit" and "adjust"; no @TargetParser names a
 * parser for it.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.property.StringProperty

/** An image node: its source url (or resource), how it fits its box, and whether its box follows the image's ratio. */
class ImageViewModel : BaseViewModel() {
    @StringProperty var src: String? = null
    @StringProperty var fit: String? = null
    @StringProperty var adjust: String? = null
}
