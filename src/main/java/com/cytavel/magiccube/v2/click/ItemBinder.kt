/*
 * Binds an HttpTemplateResult onto a BaseWidgetView wrapping a generic View; how the result is
 * applied is left to implementers.
 */
package com.cytavel.magiccube.v2.click

import android.view.View
import com.cytavel.magiccube.parser.widget.BaseWidgetView
import com.cytavel.magiccube.v2.template.result.HttpTemplateResult

interface ItemBinder {
    fun bindItem(view: BaseWidgetView<View>, model: HttpTemplateResult)
}
