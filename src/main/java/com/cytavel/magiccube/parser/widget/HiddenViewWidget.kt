/*
 * Creates a plain View set to GONE and overrides layout-and-style application with nothing, so the
 * node's layout and style are never applied to it.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import android.view.View
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.v2.binding2.ModelBinder

class HiddenViewWidget(context: Context) : BaseWidgetView<View>(context) {
    override fun createView(): View {
        return View(context).apply {
            visibility = View.GONE
        }
    }

    override fun applyLayoutAndStyle(baseViewModel: BaseViewModel, template: ModelBinder) {
        // style&layout not to be applied
    }
}
