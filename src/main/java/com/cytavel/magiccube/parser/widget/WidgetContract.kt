/*
 * Declares what a widget exposes to the card engine. It binds layout, style, model and template
 * data through a ModelBinder, wires events and bridge handlers, and links to a parent
 * ContainerWidget. It also refreshes and receives attach and detach callbacks. The view property
 * is nullable, so callers must handle a widget with no view.
 */
package com.cytavel.magiccube.parser.widget

import android.view.View
import com.cytavel.magiccube.model.contractmodel.AttributeModel
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.parser.engine.LayoutMargins
import com.cytavel.magiccube.v2.CardContext
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.v2.js.bridges.handlers.BridgeContext

interface WidgetContract {

    fun bindLayout(layoutModel: LayoutViewModel, binding: ModelBinder)

    fun bindStyle(styleModel: AttributeModel)

    fun bindEvents(context: CardContext)

    fun bindBridge(context: BridgeContext)

    fun bindModel(viewModel: BaseViewModel, binding: ModelBinder)

    fun setListener(listener: ContainerWidget?)

    fun bindTemplate(binding: ModelBinder)

    val view: View?

    fun getListener(): ContainerWidget?

    fun refresh()

    fun getEngine(): LayoutMargins?

    fun onAttach()

    fun onDetach()
}
