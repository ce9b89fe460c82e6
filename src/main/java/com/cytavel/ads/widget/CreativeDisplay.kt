/*
 * Contract for views that show one creative; the shown and hidden hooks do nothing unless
 * overridden.
 */
package com.cytavel.ads.widget

import com.cytavel.ads.dataservice.model.HBAdCreativeBean

interface CreativeDisplay {

    fun setCreative(data: HBAdCreativeBean?)

    fun onShown() = Unit

    fun onHidden() = Unit
}
