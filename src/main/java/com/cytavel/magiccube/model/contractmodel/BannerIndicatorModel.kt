/*
 * Every value stays the string written in the template, colours and widths alike. The
 * @StringProperty fields are bound through BannerIndicatorParser, the parser that @TargetParser
 * names.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.TargetParser
import com.cytavel.magiccube.model.property.StringProperty
import com.cytavel.magiccube.parser.BannerIndicatorParser

/** The indicator of a banner: the banner node it follows and the colours, widths, gap and radius of its marks. */
@TargetParser(targetClazz = BannerIndicatorParser::class)
class BannerIndicatorModel : BaseViewModel() {
    /**
     * Names the banner by the node-id value that the banner node carries.
     */
    @StringProperty var bannerNodeId: String? = null
    @StringProperty var selectedColor: String? = null
    @StringProperty var normalColor: String? = null
    @StringProperty var selectedWidth: String? = null
    @StringProperty var normalWidth: String? = null
    @StringProperty var indicatorSpace: String? = null
    @StringProperty var indicatorRadius: String? = null
}
